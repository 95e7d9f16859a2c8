package com.yn.channel.web.report;

import com.yn.channel.query.entry.UserEntry;
import com.yn.channel.web.controller.base.BaseSupplierController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 后台管理接口
 */
@Api(value = "ChannelUserReport", tags = {"后台报表-ChannelUser"})
@Validated
@RequestMapping(value = "/channel/report/user")
@RestController
public class ChannnelUserReport extends BaseSupplierController {

	// saleCount takes no validation constraints, so every parameter may arrive null.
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
		return null;
	}

	/**
	 * 会员的订单金额排行
	 */
	@ApiOperation(value = "会员订单金额排行", notes = "会员订单金额排行")
	@ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "top", value = "top", dataType = "String")})
	@RequestMapping(value = "/order/amount", method = RequestMethod.GET)
	public Map saleAmount(@NotBlank String top) {
		// With @Validated on the class, Spring method validation rejects a null or blank top
		// before this body runs.
		return null;
	}

}
