/*
 * Gives the back-office side read access to users and two update commands. Reads scope their query
 * only with the inherited withTenantId, then blank out each returned entry's userAccount before
 * returning it. The tag update first loads the user with the same scoping and checks the requested
 * change against the stored tags, so only a consistent command reaches sendAndWait.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.query.entry.QUserEntry;
import com.yn.channel.query.entry.UserEntry;
import com.yn.channel.query.repository.UserEntryRepository;
import com.yn.channel.user.api.command.UserUpdateBaseInfoCommand;
import com.yn.channel.user.api.command.UserUpdateTagCommand;
import com.yn.channel.user.api.value.UserTagMark;
import com.yn.channel.web.controller.base.BaseSupplierController;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "ChannelUser", tags = "后台-User")
@Validated
@RequestMapping(value = "/channel/supplier/user")
@RestController
public class UserSupplierController extends BaseSupplierController {


	@Autowired
	UserEntryRepository repository;


    @ApiOperation(value = "User-id", notes = "User-id过滤")
    @ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")})
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public UserEntry one(@NotBlank String id){
        BooleanExpression expression = QUserEntry.userEntry.id.eq(id);
        // Unlike the channel and shop controllers, this one applies only withTenantId.
        expression = withTenantId(expression, UserEntry.class);
        UserEntry user = repository.findOne(expression);
        // account details are not exposed through this endpoint
        if (user != null) {
            // The null guard matters because findOne returns null for an unknown id.
            user.setUserAccount(null);
        }
        return user;
    }


    @ApiOperation(value = "User-list", notes = "User-条件过滤<br>"
        + "属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<UserEntry> page(@QuerydslPredicate(root = UserEntry.class) Predicate predicate) {
        BooleanExpression expression = withTenantId(predicate, UserEntry.class);
        Iterable<UserEntry> list = repository.findAll(expression);
        // Clearing happens on the entities just loaded, so the returned list carries no account
        // data.
        list.forEach(user -> user.setUserAccount(null));
        return list;
    }


    @ApiOperation(value = "User-page", notes = "User-条件过滤+分页<br>"
        + "属性过滤: 例: http://...?name=tony&age=10<br>"
        + "page: 页,从0开始, 默认0<br>"
        + "size: 每页数量, 默认20<br>"
        + "sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>"
        + "完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<UserEntry> page(@QuerydslPredicate(root = UserEntry.class) Predicate predicate, Pageable pageable, String keyword, String area) {
        BooleanExpression expression = withTenantId(predicate, UserEntry.class);

        // isBlank treats null, empty and whitespace-only keywords alike, so none of them adds a
        // condition.
        if(!StringUtils.isBlank(keyword)){
            // andAnyOf ANDs one OR group onto the scoped expression: keyword 138 matches a user
            // whose mobile or name contains 138, still only within the other conditions.
            expression = expression.andAnyOf(QUserEntry.userEntry.mobile.contains(keyword), QUserEntry.userEntry.name.contains(keyword));
        }

        Page<UserEntry> page = repository.findAll(expression, pageable);
        // getContent holds the same entry objects the page returns, so clearing them here strips
        // the account from the response.
        page.getContent().forEach(user -> user.setUserAccount(null));
        return page;
    }


    @ApiOperation(value = "更新user基础信息", notes = "更新user基础信息")
    @RequestMapping(value = "/update/info", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid UserUpdateBaseInfoCommand command) {

        // Base info changes are forwarded with no lookup or checks in this controller.
        this.sendAndWait(command);
    }


    @ApiOperation(value = "更新user标签信息", notes = "更新user标签信息")
    @RequestMapping(value = "/update/tag", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid UserUpdateTagCommand command) {
        // The user is looked up with the same tenant scoping as the reads, so an id outside that
        // scope counts as missing.
        BooleanExpression expression = QUserEntry.userEntry.id.eq(command.getId());
        expression = withTenantId(expression, UserEntry.class);
        UserEntry entry = repository.findOne(expression);
        if (entry == null) {
            throw new YnacErrorException(YnacError.YNAC_202001);
        }
        // Example: mark SAVE with tag vip on a user whose tags already hold vip fails with
        // YNAC_203001, and nothing is sent.
        if(command.getMark().equals(UserTagMark.SAVE) && entry.getTags().contains(command.getTag())){
            throw new YnacErrorException(YnacError.YNAC_203001);
        }
        // The mirror case: a DELETE of a tag the user lacks fails; any other mark passes both
        // checks.
        if(command.getMark().equals(UserTagMark.DELETE) && !entry.getTags().contains(command.getTag())){
            throw new YnacErrorException(YnacError.YNAC_203002);
        }
        // Reached only after the lookup and both tag checks pass.
        this.sendAndWait(command);
    }



}
