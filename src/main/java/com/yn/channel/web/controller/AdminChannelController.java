/*
 * Exposes REST endpoints for channel admins: queries read AdminEntry documents through a Querydsl
 * repository or MongoTemplate, and changes are sent as commands through send or sendAndWait from
 * BaseChannelController. Login checks the password against the stored salted hash, stores the
 * admin as JSON in Redis under a fresh UUID token for 30 days and records that token with a
 * command. Logout deletes that Redis entry. Mobile and password changes first check SMS codes
 * through YnbbcSmsUtils, and endpoints that act on the caller take the admin from getAdmin().
 */
package com.yn.channel.web.controller;

import com.alibaba.fastjson.JSON;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.admin.api.command.AdminCreateCommand;
import com.yn.channel.admin.api.command.AdminForgetPswCommand;
import com.yn.channel.admin.api.command.AdminLoginCommand;
import com.yn.channel.admin.api.command.AdminRemoveCommand;
import com.yn.channel.admin.api.command.AdminSaveRoleCommand;
import com.yn.channel.admin.api.command.AdminUpdateCommand;
import com.yn.channel.admin.api.command.AdminUpdateInfoCommand;
import com.yn.channel.admin.api.command.AdminUpdateLastLoginTokenCommand;
import com.yn.channel.admin.api.command.AdminUpdateMobileCommand;
import com.yn.channel.admin.api.command.AdminUpdatePasswordCommand;
import com.yn.channel.admin.api.command.AdminUpdatePswCommand;
import com.yn.channel.common.consts.CacheConsts;
import com.yn.channel.common.util.MD5Utils;
import com.yn.channel.common.util.YnbbcSmsUtils;
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.QAdminEntry;
import com.yn.channel.query.repository.AdminEntryRepository;
import com.yn.channel.query.vo.AdminRoleVO;
import com.yn.channel.web.controller.base.BaseChannelController;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.BeanUtils;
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Admin前端控制器
 * 
 *
 */
@Api(value="ChannelAdmin",tags={"渠道端-Admin"})
@Validated
@RequestMapping("/channel/channel/admin")
@RestController
public class AdminChannelController extends BaseChannelController {

	// Holds login tokens: the key is built by CacheConsts.TOKEN_ADMIN from the token and the value
	// is the admin serialized as JSON.
	@Autowired 
	private StringRedisTemplate stringRedisTemplate;
	
	@Autowired
	AdminEntryRepository repository;

	@Autowired
    MongoTemplate mongoTemplate;

	@ApiOperation(value = "Admin-id", notes = "Admin-id过滤")
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String") })
	@RequestMapping(value = "/one", method = RequestMethod.GET)	
	public AdminEntry one(@NotBlank String id) {
		// The id filter is passed through withTenantIdAndScopeIds before querying, like the list
		// and page filters; findOne returns null when nothing matches.
		BooleanExpression expression = withTenantIdAndScopeIds(QAdminEntry.adminEntry.id.eq(id), AdminEntry.class);
		return repository.findOne(expression);
	}

	@ApiOperation(value = "Admin-list", notes = "Admin-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
	@RequestMapping(value = "/list", method = RequestMethod.GET)	
	public Iterable<AdminEntry> page(
			@QuerydslPredicate(root = AdminEntry.class) Predicate predicate) {
		// @QuerydslPredicate binds request parameters to predicate. This variant returns every
		// match without paging.
		BooleanExpression expression = withTenantIdAndScopeIds(predicate, AdminEntry.class);
		return repository.findAll(expression);
	}

	@ApiOperation(value = "Admin-page", notes = "Admin-条件过滤+分页<br>属性过滤: 例: http://...?name=tony&age=10<br>page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
	@RequestMapping(value = "/page", method = RequestMethod.GET)	
	public Page<AdminEntry> page(
			@QuerydslPredicate(root = AdminEntry.class) Predicate predicate,
			Pageable pageable) {
		BooleanExpression expression = withTenantIdAndScopeIds(predicate, AdminEntry.class);
		return repository.findAll(expression, pageable);
	}

	@ApiOperation(value = "创建Admin", notes = "创建Admin")
	@RequestMapping(value = "/create", method = RequestMethod.POST)	
	public String create(@RequestBody @Valid AdminCreateCommand command) {
		//1.判断号码是否被占用

		 AdminEntry admin = mongoTemplate.findOne(new Query(Criteria.where("account.loginAccount").is(command.getMobile())), AdminEntry.class);
		// The mobile number serves as the login account, so an admin whose loginAccount already
		// equals it makes creation fail with YNAC_201004 before any command is sent.
		if (admin != null){
			throw new YnacErrorException(YnacError.YNAC_201004);
		}
		return sendAndWait(command);
	}

	@ApiOperation(value = "更新Admin", notes = "更新Admin")
	@RequestMapping(value = "/update", method = RequestMethod.PUT)	
	public void update(@RequestBody @Valid AdminUpdateCommand command) {
		sendAndWait(command);
	}

	@ApiOperation(value = "删除Admin", notes = "删除Admin")
	@RequestMapping(value = "/remove", method = RequestMethod.DELETE)	
	public void remove(@RequestBody @Valid AdminRemoveCommand command) {
		sendAndWait(command);
	}
	@ApiOperation(value = "设置Admin密码", notes = "设置Admin密码")
	@RequestMapping(value = "/set/password", method = RequestMethod.PUT)
	public void setPassword(
			@RequestBody @Valid AdminUpdatePasswordCommand command) {
		sendAndWait(command);
	}

	@ApiOperation(value = "设置Admin角色", notes = "设置Admin角色")
	@RequestMapping(value = "/set/role", method = RequestMethod.PUT)
	public void setRole(@RequestBody @Valid AdminSaveRoleCommand command) {
		sendAndWait(command);
	}


	@ApiOperation(value = "Admin登录", notes = "Admin登录")
	@RequestMapping(value = "/login", method = RequestMethod.POST)	
	public String login(@RequestBody @Valid AdminLoginCommand adminLoginCommand) {


		// A random UUID per login; the Redis key is built from it and it is also the value
		// returned to the client.
		String token  = UUID.randomUUID().toString();

		AdminEntry admin = mongoTemplate.findOne(new Query(Criteria.where("account.loginAccount").is(adminLoginCommand.getLoginAccount())), AdminEntry.class);

		if (admin == null) {
			// Unknown account and wrong password raise the same YNAC_201002, so the response does
			// not reveal which check failed.
			throw new YnacErrorException(YnacError.YNAC_201002);
		}

		// The submitted password is hashed with MD5, then combined with the stored salt by
		// md5AndSalt. The result is compared with the stored password ignoring case, so upper- and
		// lower-case hex digits still match.
		String frontPsw = MD5Utils.md5AndSalt(MD5Utils.md5(adminLoginCommand.getPassword()), admin.getAccount().getSalt());
		String serverPsw = admin.getAccount().getPassword();
	    if (!frontPsw.equalsIgnoreCase(serverPsw)) {
			throw new YnacErrorException(YnacError.YNAC_201002);
	    }

	    //存token
		stringRedisTemplate.opsForValue().set(CacheConsts.TOKEN_ADMIN(token), JSON.toJSONString(admin), 30, TimeUnit.DAYS);

	    //更新登录token
		AdminUpdateLastLoginTokenCommand adminUpdateLastLoginTokenCommand = new AdminUpdateLastLoginTokenCommand();
		// Records the new token on the admin; send receives the channel id of the entry found
		// above.
		adminUpdateLastLoginTokenCommand.setAdminId(admin.getId());
		adminUpdateLastLoginTokenCommand.setLastLoginToken(token);
		send(adminUpdateLastLoginTokenCommand, admin.getChannelId());

		return token;
	}


	/**
	 * 发送短信
	 */
	@ApiOperation(value = "发送短信验证码", notes = "发送短信验证码")
	@RequestMapping(value = "/send/sms_code", method = RequestMethod.POST)
	public Boolean sendSmsCode() {
		// The code goes to the mobile of the admin returned by getAdmin(), not to a number from
		// the request.
		AdminEntry admin = getAdmin();
		YnbbcSmsUtils.sendSmsVcode(admin.getMobile());
		return true;
	}

    @ApiOperation(value = "发送短信验证码-指定手机号", notes = "发送短信验证码-指定手机号")
    @RequestMapping(value = "/send/sms_mobile_code", method = RequestMethod.POST)
    public Boolean sendMobileSmsCode(@RequestParam String mobile) {
        // Any number passed as the mobile parameter receives a code; the caller's own admin record
        // is not consulted here.
        YnbbcSmsUtils.sendSmsVcode(mobile);
        return true;
    }


	@ApiOperation(value = "Admin修改手机号码", notes = "Admin修改手机号码")
	@RequestMapping(value = "/update/mobile", method = RequestMethod.POST)
	public Boolean updateMobile(@RequestBody @Valid AdminUpdateMobileCommand command) {
	   AdminEntry admin = getAdmin();
	   // Both codes are checked before any rule below, so each check runs even when the request is
	   // then rejected.
	   Boolean checkNewMobileCode = YnbbcSmsUtils.checkSmsVCode(command.getNewMobile(), command.getNewSmsCode());
	   Boolean checkOldMobileCode = YnbbcSmsUtils.checkSmsVCode(admin.getMobile(), command.getOldSmsCode());
	   
	   // Rules apply in this order, and the first failing one decides the error: new number equal
	   // to the current one ignoring case (YNAC_208002), new number already the login account of
	   // another admin (YNAC_208006), wrong code for the old number (YNAC_208005), wrong code for
	   // the new number (YNAC_208004).
	   if (admin.getMobile().equalsIgnoreCase(command.getNewMobile())) {
			throw new YnacErrorException(YnacError.YNAC_208002);
	   }
	   
	   // 同一字段的两个条件需用andOperator组合
	   AdminEntry checkAdmin = mongoTemplate.findOne(new Query(new Criteria().andOperator(Criteria.where("account.loginAccount").is(command.getNewMobile()), Criteria.where("account.loginAccount").nin(admin.getMobile()))), AdminEntry.class);
	   
	   if (checkAdmin != null) {
		   throw new YnacErrorException(YnacError.YNAC_208006);
	   }
	   
	   if (! checkOldMobileCode ) {
		   throw new YnacErrorException(YnacError.YNAC_208005);
	   }
	   if (! checkNewMobileCode ) {
		   throw new YnacErrorException(YnacError.YNAC_208004);
	   }
 	   // The target admin id always comes from the caller, replacing any value in the body.
 	   command.setAdminId(admin.getId());
	   send(command);
	   return true;
	}

	@ApiOperation(value = "Admin修改密码", notes = "Admin修改密码")
	@RequestMapping(value = "/update/password", method = RequestMethod.POST)
	public Boolean updateMobile(@RequestBody @Valid AdminUpdatePswCommand command) {

	   AdminEntry admin = getAdmin();
	   // Changes the caller's password; the SMS code must match the caller's current mobile,
	   // otherwise YNAC_208003.
	   Boolean checkOldMobileCode = YnbbcSmsUtils.checkSmsVCode(admin.getMobile(), command.getSmsCode());

	   if (! checkOldMobileCode ) {
		   throw new YnacErrorException(YnacError.YNAC_208003);
	   }

 	   // adminId must be set before copyProperties, which copies same-named properties, so the
 	   // AdminUpdatePasswordCommand carries it.
 	   command.setAdminId(admin.getId());
 	   
 	   AdminUpdatePasswordCommand adminUpdatePasswordCommand = new AdminUpdatePasswordCommand();
 	   BeanUtils.copyProperties(command, adminUpdatePasswordCommand);
 	   
	   send(adminUpdatePasswordCommand);
	   return true;
	}

	@ApiOperation(value = "Admin忘记密码", notes = "Admin忘记密码")
	@RequestMapping(value = "/forget/password", method = RequestMethod.POST)
	public Boolean forgetPsw(@RequestBody @Valid AdminForgetPswCommand command) {
	   // No logged-in admin is needed here; the SMS code for the given mobile is checked before
	   // the account lookup. A wrong code therefore yields YNAC_208003 whether or not the number
	   // belongs to an admin.
	   Boolean checkOldMobileCode = YnbbcSmsUtils.checkSmsVCode(command.getMobile(), command.getSmsCode());
	   if (! checkOldMobileCode ) {
		   throw new YnacErrorException(YnacError.YNAC_208003);
	   }
 	   AdminEntry admin = mongoTemplate.findOne(new Query(Criteria.where("account.loginAccount").is(command.getMobile())), AdminEntry.class);
 	  if (admin == null) {
 		 throw new YnacErrorException(YnacError.YNAC_202001);
 	  }
 	  AdminUpdatePasswordCommand adminUpdatePasswordCommand = new AdminUpdatePasswordCommand();
	  BeanUtils.copyProperties(command, adminUpdatePasswordCommand);

	  // Here adminId is set after the copy, overriding anything copied, and the channel id comes
	  // from the found entry.
	  adminUpdatePasswordCommand.setAdminId(admin.getId());
	   send(adminUpdatePasswordCommand, admin.getChannelId());
	   return true;
	}


	/**
	 * 权限
	 */
	@ApiOperation(value = "权限", notes = "权限")
	@RequestMapping(value = "/permission", method = RequestMethod.GET)
	public AdminRoleVO role(String adminId) {
		AdminEntry admin = null;
		// A blank or missing adminId means the caller's own roles. Any other id is looked up under
		// the same withTenantIdAndScopeIds filter as one.
		if (StringUtils.isBlank(adminId)){
			admin = getAdmin();
		}else {
			BooleanExpression expression = withTenantIdAndScopeIds(QAdminEntry.adminEntry.id.eq(adminId), AdminEntry.class);
			admin  = repository.findOne(expression);
		}

		if (admin == null) {
			// An id with no match yields null, not an error.
			return null;
		}
		return admin.getRoleItem();

	}


	/**
	 * 基本资料修改
	 */
	@ApiOperation(value = "Admin基本资料修改", notes = "Admin基本资料修改")
	@RequestMapping(value = "/update/info", method = RequestMethod.PUT)
	public Boolean updateInfo(@RequestBody @Valid AdminUpdateInfoCommand command) {
		// Any adminId in the body is replaced with the caller's id, so only the caller's own
		// profile is updated.
		command.setAdminId(getAdmin().getId());
		sendAndWait(command);
		return true;
	}

	@ApiOperation(value = "Admin基本资料", notes = "Admin基本资料")
	@RequestMapping(value = "/info", method = RequestMethod.GET)
	public AdminEntry info() {
		// Reads the current document by id rather than returning the getAdmin() result as is.
		AdminEntry adminEntry = mongoTemplate.findById(getAdmin().getId(),AdminEntry.class);
		if (adminEntry == null) {
			return null;
		}
		// Clears account, which holds the salt and password hash, on the loaded object only;
		// nothing here saves it back.
		adminEntry.setAccount(null);
		return adminEntry;
	}

	@ApiOperation(value = "退出登录", notes = "退出登录")
	@RequestMapping(value = "/logout", method = RequestMethod.POST)
	public Boolean logout() {
		// Deletes the Redis entry for the current token, so the stored admin JSON is gone before
		// its 30-day expiry.
		stringRedisTemplate.delete(CacheConsts.TOKEN_ADMIN(getToken()));
		return true;
	}
}
