/*
 * Serves role reads and writes for the user side under /channel/user/role. Read endpoints route
 * their Querydsl predicate through the inherited withTenantIdAndScopeIds and query
 * RoleEntryRepository with the returned expression. Write endpoints validate a command body and
 * pass it to the inherited sendAndWait, covering create, update, saving and removing permission
 * menus, and removal.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.query.entry.QRoleEntry;
import com.yn.channel.query.entry.RoleEntry;
import com.yn.channel.query.repository.RoleEntryRepository;
import com.yn.channel.role.api.command.RoleCreateCommand;
import com.yn.channel.role.api.command.RoleRemoveCommand;
import com.yn.channel.role.api.command.RoleRemovePermissionCommand;
import com.yn.channel.role.api.command.RoleSavePermissionCommand;
import com.yn.channel.role.api.command.RoleUpdateCommand;
import com.yn.channel.web.controller.base.BaseUserController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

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

@Api(value = "UserRole", tags = "用户端-Role")
@Validated
@RequestMapping("/channel/user/role")
@RestController
public class RoleUserController extends BaseUserController {

    /**
     * Queried only by the three read endpoints; writes are sent as commands.
     */
    @Autowired
    RoleEntryRepository repository;

    @ApiOperation(value = "Role-id", notes = "Role-id过滤")
    @ApiImplicitParams({@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")})
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public RoleEntry one(@NotBlank String id) {
        // Exact id match. The @NotBlank check on id runs because the class is annotated
        // @Validated, so blank ids are rejected first.
        BooleanExpression predicate = QRoleEntry.roleEntry.id.eq(id);
        // Reassigning keeps only the narrowed expression, so the repository never sees the bare id
        // match.
        predicate = withTenantIdAndScopeIds(predicate, RoleEntry.class);
        return repository.findOne(predicate);
    }

    @ApiOperation(value = "Role-list", notes = "Role-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<RoleEntry> page(@QuerydslPredicate(root = RoleEntry.class) Predicate predicate) {
        BooleanExpression booleanExpression = withTenantIdAndScopeIds(predicate, RoleEntry.class);
        return repository.findAll(booleanExpression);
    }

    @ApiOperation(value = "Role-page", notes = "Role-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<RoleEntry> page(@QuerydslPredicate(root = RoleEntry.class) Predicate predicate,
                                Pageable pageable) {
        // Filtering matches /list; Pageable is bound from page (0-based), size and sort.
        BooleanExpression booleanExpression = withTenantIdAndScopeIds(predicate, RoleEntry.class);
        return repository.findAll(booleanExpression, pageable);
    }

    @ApiOperation(value = "创建Role", notes = "创建Role")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid RoleCreateCommand command) {
        // Only create returns what sendAndWait yields; every other write returns nothing to the
        // client.
        return sendAndWait(command);
    }

    @ApiOperation(value = "更新Role", notes = "更新Role")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid RoleUpdateCommand command) {
        sendAndWait(command);
    }

    @ApiOperation(value = "更新Role功能菜单", notes = "更新Role功能菜单")
    @RequestMapping(value = "/save/permission", method = RequestMethod.PUT)
    public void savePermission(@RequestBody @Valid RoleSavePermissionCommand command) {
        // Permission menus change through dedicated save and remove commands, not through the
        // general update.
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Role功能菜单", notes = "删除Role功能菜单")
    @RequestMapping(value = "/remove/permission", method = RequestMethod.PUT)
    public void removePermission(@RequestBody @Valid RoleRemovePermissionCommand command) {
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Role", notes = "删除Role")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid RoleRemoveCommand command) {
        // Removal reads its target from the request body although the method is DELETE.
        sendAndWait(command);
    }
}
