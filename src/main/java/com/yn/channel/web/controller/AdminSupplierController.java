/*
 * Exposes back-office endpoints under /channel/supplier/admin for reading and changing AdminEntry
 * records. Reads build a Querydsl expression, pass it through the base class's withTenantId and
 * query AdminEntryRepository, either for one id, for all matches, or for one page. Writes take a
 * validated command body and hand it to sendAndWait from the base class. Only create runs a check
 * first: a MongoTemplate lookup that blocks a second admin with the same login account.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.admin.api.command.AdminCreateCommand;
import com.yn.channel.admin.api.command.AdminRemoveCommand;
import com.yn.channel.admin.api.command.AdminSaveRoleCommand;
import com.yn.channel.admin.api.command.AdminUpdateCommand;
import com.yn.channel.admin.api.command.AdminUpdatePasswordCommand;
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.QAdminEntry;
import com.yn.channel.query.repository.AdminEntryRepository;
import com.yn.channel.web.controller.base.BaseSupplierController;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "ChannelAdmin", tags = {"后台-Admin"})
@Validated
@RequestMapping("/channel/supplier/admin")
@RestController
public class AdminSupplierController extends BaseSupplierController {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    AdminEntryRepository repository;

    @Autowired
    MongoTemplate mongoTemplate;

    @ApiOperation(value = "Admin-id", notes = "Admin-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public AdminEntry one(@NotBlank String id) {
        // The id equality is passed through withTenantId before the lookup, so the repository sees
        // the combined expression. When nothing matches, findOne returns null and the response
        // body is empty.
        BooleanExpression expression = withTenantId(
                QAdminEntry.adminEntry.id.eq(id), AdminEntry.class);
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Admin-list", notes = "Admin-条件过滤<br>" +
            "属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<AdminEntry> page(
            @QuerydslPredicate(root = AdminEntry.class) Predicate predicate) {
        // @QuerydslPredicate binds request parameters named after AdminEntry properties into the
        // predicate; for example ?name=tony becomes name equal to tony. Unlike the /page overload,
        // the full match set is returned unpaged.
        BooleanExpression expression = withTenantId(predicate, AdminEntry.class);
        return repository.findAll(expression);
    }

    @ApiOperation(value = "Admin-page", notes = "Admin-条件过滤+分页<br>" +
            "属性过滤: 例: http://...?name=tony&age=10<br>" +
            "page: 页,从0开始, 默认0<br>" +
            "size: 每页数量, 默认20<br>" +
            "sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>" +
            "完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<AdminEntry> page(
            @QuerydslPredicate(root = AdminEntry.class) Predicate predicate, Pageable pageable) {
        // Pageable is filled from the page, size and sort parameters, and the repository returns
        // one slice of the matches together with the total count that Page reports.
        BooleanExpression expression = withTenantId(predicate, AdminEntry.class);
        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "创建Admin", notes = "创建Admin")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid AdminCreateCommand command) {
        // Uniqueness check: the mobile number in the command is compared against
        // account.loginAccount of stored admins. The lookup has no tenant condition, so a match in
        // any tenant blocks creation.
        AdminEntry admin = mongoTemplate.findOne(
                new Query(Criteria.where("account.loginAccount").is(command.getMobile())),
                AdminEntry.class);
        if (admin != null) {
            // Rejects with YNAC_201004 before any command is sent.
            throw new YnacErrorException(YnacError.YNAC_201004);
        }
        // Whatever sendAndWait yields for the create command becomes the response body.
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Admin", notes = "更新Admin")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid AdminUpdateCommand command) {
        // Forwards the validated body with no lookup of its own. @Valid rejects a body that fails
        // its constraints before this line runs.
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Admin", notes = "删除Admin")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid AdminRemoveCommand command) {
        sendAndWait(command);
    }

    @ApiOperation(value = "设置Admin密码", notes = "设置Admin密码")
    @RequestMapping(value = "/set/password", method = RequestMethod.PUT)
    public void setPassword(@RequestBody @Valid AdminUpdatePasswordCommand command) {
        sendAndWait(command);
    }

    @ApiOperation(value = "设置Admin角色", notes = "设置Admin角色")
    @RequestMapping(value = "/set/role", method = RequestMethod.PUT)
    public void setRole(@RequestBody @Valid AdminSaveRoleCommand command) {
        sendAndWait(command);
    }

}
