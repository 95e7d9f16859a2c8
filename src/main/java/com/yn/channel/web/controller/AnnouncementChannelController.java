/*
 * Gives the channel side read-only access to announcements under /channel/channel/announcement.
 * Every lookup adds status PUBLISHED to its query, so entries in any other status never reach this
 * side. The lookups are by id, by bound predicate with or without paging, and for the newest
 * entry. The id and predicate queries go through the base class's withTenantId and
 * AnnouncementEntryRepository. The newest-entry query is built directly on MongoTemplate using the
 * inherited tenantId field.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.announcement.api.value.Status;
import com.yn.channel.query.entry.AnnouncementEntry;
import com.yn.channel.query.entry.QAnnouncementEntry;
import com.yn.channel.query.repository.AnnouncementEntryRepository;
import com.yn.channel.web.controller.base.BaseChannelController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "AnnouncementAdmin", tags = {"渠道端-Announcement"})
@Validated
@RequestMapping("/channel/channel/announcement")
@RestController
public class AnnouncementChannelController extends BaseChannelController {

    @Autowired
    AnnouncementEntryRepository repository;

    @Autowired
    MongoTemplate mongoTemplate;

    @ApiOperation(value = "Announcement-id", notes = "Announcement-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public AnnouncementEntry one(@NotBlank String id) {
        // A matching id whose status is not PUBLISHED yields null, the same as an unknown id.
        BooleanExpression expression = withTenantId(
                QAnnouncementEntry.announcementEntry.id.eq(id), AnnouncementEntry.class)
                .and(QAnnouncementEntry.announcementEntry.status.eq(Status.PUBLISHED));
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Announcement-最新一条", notes = "Announcement-最新一条")
    @RequestMapping(value = "/new", method = RequestMethod.GET)
    public AnnouncementEntry theLastAnnouncement() {
        Query query = new Query();
        // Built by hand rather than through withTenantId, so the tenant condition here compares
        // the inherited tenantId field with the stored tenantId property.
        query.addCriteria(Criteria.where("tenantId").is(tenantId)
                .and("status").is(Status.PUBLISHED))
                .with(new Sort(Sort.Direction.DESC,"publishTime"))
                .skip(0).limit(1);
        // Because of the descending publishTime sort and limit 1, findOne returns the latest
        // published entry, or null when the tenant has none.
        AnnouncementEntry entry = mongoTemplate
                .findOne(query, AnnouncementEntry.class);
        // With nothing published, the endpoint answers with an empty body instead of failing on
        // the setters below.
        if (entry == null) {
            return null;
        }
        // Clears these five fields so the response carries only what remains, such as id and
        // publishTime. No save follows, so the stored document keeps these values.
        entry.setContent(null);
        entry.setCover(null);
        entry.setPublisher(null);
        entry.setStatus(null);
        entry.setTabloid(null);
        return entry;
    }

    @ApiOperation(value = "Announcement-list", notes = "Announcement-条件过滤<br>" +
            "属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<AnnouncementEntry> page(
            @QuerydslPredicate(root = AnnouncementEntry.class) Predicate predicate) {
        // The caller's predicate is ANDed with PUBLISHED, so a status parameter in the request
        // cannot widen the result. Asking for any other status simply matches nothing.
        BooleanExpression expression = withTenantId(predicate, AnnouncementEntry.class)
                .and(QAnnouncementEntry.announcementEntry.status.eq(Status.PUBLISHED));
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Announcement-page", notes = "Announcement-条件过滤+分页<br>" +
            "属性过滤: 例: http://...?name=tony&age=10<br>" +
            "page: 页,从0开始, 默认0<br>" +
            "size: 每页数量, 默认20<br>" +
            "sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>" +
            "完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<AnnouncementEntry> page(
            @QuerydslPredicate(root = AnnouncementEntry.class) Predicate predicate, Pageable pageable) {
        // Applies the same filtering as the unpaged list, with Pageable adding page, size and sort
        // on top.
        BooleanExpression expression = withTenantId(predicate, AnnouncementEntry.class)
                .and(QAnnouncementEntry.announcementEntry.status.eq(Status.PUBLISHED));
        return repository.findAll(expression, pageable);
    }
}
