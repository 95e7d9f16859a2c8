/*
 * Provides back-office management of announcements under /channel/supplier/announcement. Reads go
 * through withTenantId and AnnouncementEntryRepository with no status restriction. The paged
 * search is built from explicit date, title, status and publisher parameters and strips content
 * from each result. Create and update forward validated commands to sendAndWait. The status toggle
 * first loads the stored entry and rebuilds the command from it, and remove fans a list of ids out
 * into one command per id.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.announcement.api.command.AnnouncementCreateCommand;
import com.yn.channel.announcement.api.command.AnnouncementRemoveCommand;
import com.yn.channel.announcement.api.command.AnnouncementUpdateCommand;
import com.yn.channel.announcement.api.value.Status;
import com.yn.channel.query.entry.AnnouncementEntry;
import com.yn.channel.query.entry.QAnnouncementEntry;
import com.yn.channel.query.repository.AnnouncementEntryRepository;
import com.yn.channel.web.controller.base.BaseSupplierController;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import javax.validation.Valid;

import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "AnnouncementUser", tags = {"后台-Announcement"})
@Validated
@RequestMapping("/channel/supplier/announcement")
@RestController
public class AnnouncementSupplierController extends BaseSupplierController {

    @Autowired
    AnnouncementEntryRepository repository;

    @ApiOperation(value = "Announcement-id", notes = "Announcement-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public AnnouncementEntry one(@NotBlank String id) {
        // Unlike the channel side, any status is returned here, so unpublished entries are visible
        // by id.
        BooleanExpression expression = withTenantId(
                QAnnouncementEntry.announcementEntry.id.eq(id), AnnouncementEntry.class);
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Announcement-list", notes = "Announcement-条件过滤<br>" +
            "属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<AnnouncementEntry> page(
            @QuerydslPredicate(root = AnnouncementEntry.class) Predicate predicate) {
        BooleanExpression expression = withTenantId(predicate, AnnouncementEntry.class);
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
            @QuerydslPredicate(root = AnnouncementEntry.class) Predicate predicate, Pageable pageable, Date start,
            Date end, String title, Status status, String publisher) {
        // Starts from withTenantId with no base predicate. It relies on that call returning a
        // non-null expression, because each filter below is chained onto it with and().
        BooleanExpression expression = withTenantId(null, AnnouncementEntry.class);
        // after() is strict, so an entry created at exactly the start instant is left out.
        if (start != null) {
            expression = expression.and(QAnnouncementEntry.announcementEntry.created.after(start));
        }
        if (end != null) {
            // Adds one day to end and keeps only entries strictly before that. An end given as
            // midnight of some day therefore covers that whole day, up to but not including the
            // next midnight.
            expression = expression
                    .and(QAnnouncementEntry.announcementEntry.created.before(DateUtils.addDays(end, 1)));
        }
        if (status != null) {
            expression = expression.and(QAnnouncementEntry.announcementEntry.status.eq(status));
        }
        // contains is a substring match. Only null skips this filter; an empty string is not
        // skipped and still adds a condition.
        if (title != null) {
            expression = expression.and(QAnnouncementEntry.announcementEntry.title.contains(title));
        }
        if (publisher != null) {
            expression = expression.and(QAnnouncementEntry.announcementEntry.publisher.contains(publisher));
        }
        Page<AnnouncementEntry> page = repository.findAll(expression, pageable);
        // Clears content on each returned entry so the response omits it. Nothing is saved, so
        // stored entries keep their content.
        page.getContent().stream().forEach(
                entry -> {
                    entry.setContent(null);
                }
        );
        return page;
    }


    @ApiOperation(value = "创建Announcement", notes = "创建Announcement")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid AnnouncementCreateCommand command) {
        // Whatever sendAndWait yields for the create command becomes the response body.
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Announcement", notes = "更新Announcement")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid AnnouncementUpdateCommand command) {
        sendAndWait(command);
    }

    @ApiOperation(value = "更新Announcement状态", notes = "更新Announcement状态")
    @RequestMapping(value = "/update/status", method = RequestMethod.PUT)
    public void updateStatus(@RequestBody @Valid AnnouncementUpdateCommand command) {
        // The stored entry is found by the command's id, passed through withTenantId. Only the id
        // from the request body decides which entry is toggled.
        BooleanExpression expression = withTenantId(
                QAnnouncementEntry.announcementEntry.id.eq(command.getId()), AnnouncementEntry.class);
        AnnouncementEntry announcementEntry = repository.findOne(expression);
        // Copies every stored property onto the command, which overwrites the request body. The
        // toggle below therefore reads the stored status: PUBLISHED becomes UNPUBLISHED, and any
        // other value, or none, becomes PUBLISHED. If no entry matches in this tenant, Spring's
        // copyProperties rejects the null source before any command is sent.
        BeanUtils.copyProperties(announcementEntry, command);
        // 反向状态修改
        command.setStatus(Status.PUBLISHED.equals(command.getStatus()) ? Status.UNPUBLISHED : Status.PUBLISHED);
        // Sends a full copy of the stored entry with only the status flipped. For example, a
        // PUBLISHED entry goes out as UNPUBLISHED with its other copied fields unchanged.
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Announcement", notes = "删除Announcement")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid AnnouncementRemoveCommand command) {
        // A non-null ids list takes priority over id. An empty list sends nothing and returns
        // without error.
        if (command.getIds() != null) {
            command.getIds().stream().forEach(
                    id -> {
                        // Each id gets its own fresh command and its own sendAndWait, in list
                        // order. If one send throws, the exception leaves the loop and later ids
                        // are not sent.
                        AnnouncementRemoveCommand newCommand = new AnnouncementRemoveCommand();
                        newCommand.setId(id);
                        sendAndWait(newCommand);
                    }
            );
        } else if (command.getId() != null) {
            sendAndWait(command);
        } else {
            // When neither ids nor id is given, the request is rejected with YNAC_101002 and
            // nothing is sent.
            throw new YnacErrorException(YnacError.YNAC_101002);
        }
    }
}
