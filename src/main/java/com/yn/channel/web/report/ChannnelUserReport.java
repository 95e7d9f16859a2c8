/*
 * Serves two GET endpoints that rank the caller's tenant users by their paid orders, using MongoDB
 * aggregations on the orderEntry collection. Each pipeline matches tenantId and payStatus PAID,
 * groups by userId, sorts the grouped value descending and keeps the first top rows. The count
 * ranking binds its rows straight onto UserEntry. The amount ranking reads the raw result list,
 * then fetches each ranked user by id to pair that id with a mobile number.
 */
package com.yn.channel.web.report;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.UserEntry;
import com.yn.channel.web.controller.base.BaseSupplierController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.data.mongodb.core.aggregation.Aggregation.group;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.limit;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.match;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.newAggregation;
import static org.springframework.data.mongodb.core.aggregation.Aggregation.sort;
import static org.springframework.data.mongodb.core.query.Criteria.where;

/**
 * 后台管理接口
 */
@Api(value = "ChannelUserReport", tags = {"后台报表-ChannelUser"})
@Validated
@RequestMapping(value = "/channel/report/user")
@RestController
public class ChannnelUserReport extends BaseSupplierController {

	// Used for both aggregations and for the per-user lookups; tenantId in the match stages is not
	// declared here, so it comes from BaseSupplierController.
	@Autowired
	MongoTemplate mongoTemplate;

	/**
	 * 查询会员订单量 排行
	 */
	@ApiOperation(value = "会员订单量排行", notes = "会员订单量排行")
	@ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "top", value = "top", dataType = "String"),
	@ApiImplicitParam(paramType = "query", name = "type", value = "type", dataType = "String")})
	@RequestMapping(value = "/order/count", method = RequestMethod.GET)
	public List<UserEntry> saleCount(String top, String type, Date start, Date end) {
		// With no top the ranking keeps five rows; the text is parsed by Integer.valueOf in the
		// limit stage, so non-numeric text fails there with NumberFormatException.
		top = top == null ? "5" : top;
		Criteria criteria = where("tenantId").is(tenantId).and("payStatus").is("PAID");
		if (type != null) {
			criteria = criteria.and("type").is(type);
		}
		// Only the bounds that were given are applied; with neither start nor end, every paid
		// order of the tenant is counted.
		if (start != null && end == null) {
			criteria = criteria.and("created").gte(start);
		} else if (start == null && end != null) {
			// 结束日当天的订单也算在内
			criteria = criteria.and("created").lte(DateUtils.addDays(end, 1));
		} else if (start != null && end != null) {
			// Both bounds go through andOperator because one Criteria chain cannot hold the key
			// created twice; with end at midnight, the upper bound becomes midnight of the next
			// day, which lte still includes.
			criteria = criteria.andOperator(where("created").lte(DateUtils.addDays(end, 1)), where("created").gte(start));
		}
		// 按用户计已付款订单数: 用户id在 id, 订单数在 purchaseTimes
		Aggregation aggregation = newAggregation(
				match(criteria),
				group("userId").count().as("purchaseTimes"),
				sort(new Sort(Sort.Direction.DESC, "purchaseTimes")),
				limit(Integer.valueOf(top))
		);
		// Rows are bound to UserEntry rather than OrderEntry, and no user document is read, so
		// only the grouped values reach the returned objects.
		return mongoTemplate.aggregate(aggregation, "orderEntry", UserEntry.class).getMappedResults();
	}

	/**
	 * 会员的订单金额排行
	 */
	@ApiOperation(value = "会员订单金额排行", notes = "会员订单金额排行")
	@ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "top", value = "top", dataType = "String")})
	@RequestMapping(value = "/order/amount", method = RequestMethod.GET)
	public Map saleAmount(@NotBlank String top) {
		// Unlike the count ranking, this one takes no date or type filter and top has no default:
		// @NotBlank with the class-level @Validated rejects a missing or blank value first.
		Aggregation aggregation = newAggregation(
				match(where("tenantId").is(tenantId).and("payStatus").is("PAID")),
				group("userId").sum("amount").as("saleAmount"),
				sort(new Sort(Sort.Direction.DESC, "saleAmount")),
				limit(Integer.valueOf(top))
		);
		// Only the raw command response is used, so OrderEntry shapes nothing in the output; each
		// element of its result list has the userId as _id and the summed saleAmount.
		BasicDBList list = (BasicDBList) mongoTemplate.aggregate(aggregation, "orderEntry", OrderEntry.class).getRawResults().get("result");

		// userId 对应手机号, "report" 为排行
		Map map = new HashMap();
		// One findById per ranked row; users without a document are skipped, so the map can hold
		// fewer mobile entries than report rows.
		for (Object o : list) {
			UserEntry userEntry = mongoTemplate.findById(((BasicDBObject) o).get("_id"), UserEntry.class);
			if (userEntry != null) {
				map.put(userEntry.getId(), userEntry.getMobile());
			}
		}
		map.put("report", list);
		return map;
	}

}
