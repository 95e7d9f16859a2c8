/*
 * Serves HTTP endpoints under /channel/user/user for the signed-in user: addresses, invoices,
 * favourite goods, SMS codes, login, registration, profile and password changes. Write endpoints
 * stamp the caller's id onto the incoming command and pass it to the inherited send or
 * sendAndWait. Read endpoints query the UserEntry and GoodsEntry documents directly through
 * MongoTemplate. Login checks a salted password hash and stores the user as JSON in Redis under a
 * random token for 30 days, and logout deletes that key. Mobile and password changes verify SMS
 * codes with YnbbcSmsUtils before any command is sent.
 */
package com.yn.channel.web.controller;

import com.alibaba.fastjson.JSON;
import com.yn.channel.common.consts.CacheConsts;
import com.yn.channel.common.util.MD5Utils;
import com.yn.channel.common.util.YnbbcSmsUtils;
import com.yn.channel.query.entry.GoodsEntry;
import com.yn.channel.query.entry.UserEntry;
import com.yn.channel.query.repository.SpuEntryRepository;
import com.yn.channel.query.repository.UserEntryRepository;
import com.yn.channel.user.api.command.UserAddressRemoveCommand;
import com.yn.channel.user.api.command.UserAddressSaveCommand;
import com.yn.channel.user.api.command.UserAddressSetDefCommand;
import com.yn.channel.user.api.command.UserCollectAddCommand;
import com.yn.channel.user.api.command.UserCollectRemoveCommand;
import com.yn.channel.user.api.command.UserCreateCommand;
import com.yn.channel.user.api.command.UserForgetPswCommand;
import com.yn.channel.user.api.command.UserInvoiceRemoveCommand;
import com.yn.channel.user.api.command.UserInvoiceSaveCommand;
import com.yn.channel.user.api.command.UserInvoiceSetDefCommand;
import com.yn.channel.user.api.command.UserLoginCommand;
import com.yn.channel.user.api.command.UserRegCommand;
import com.yn.channel.user.api.command.UserUpdateInfoCommand;
import com.yn.channel.user.api.command.UserUpdateMobileCommand;
import com.yn.channel.user.api.command.UserUpdatePswCommand;
import com.yn.channel.user.api.value.Address;
import com.yn.channel.user.api.value.Invoice;
import com.yn.channel.web.controller.base.BaseUserController;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.validation.Valid;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * User 用户端 前端控制器
 * </p>
 */
@Api(value = "UserUser", tags = {"用户端-User"})
@Validated
@RequestMapping("/channel/user/user")
@RestController
public class UserUserController extends BaseUserController {

    @Autowired
    UserEntryRepository repository;
    @Autowired
    SpuEntryRepository spuEntryRepository;
    // Every Mongo read in this class goes through this template: lookups by id, the collect count
    // and the account search in getUserByMobile.
    @Autowired
    MongoTemplate mongoTemplate;
    // Holds login sessions: the key is CacheConsts.TOKEN_USER(token) and the value is the user
    // serialized with fastjson.
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * 保存收货地址
     */
    @ApiOperation(value = "保存User收货地址", notes = "创建UserAddress")
    @RequestMapping(value = "/address/save", method = RequestMethod.PUT)
    public String saveAddress(
            @RequestBody @Valid UserAddressSaveCommand command
    ) {
        // Any userId the client put in the body is overwritten with the session's id, so the
        // command always targets the caller. The same step appears in every command endpoint
        // below.
        command.setUserId(this.getUserId());
        // Whatever String sendAndWait yields becomes the response body, unlike the Boolean
        // endpoints further down that use send.
        return this.sendAndWait(command);
    }

    /**
     * 删除收货地址
     */
    @ApiOperation(value = "删除User收货地址", notes = "删除User收货地址")
    @RequestMapping(value = "/address/remove", method = RequestMethod.PUT)
    public String removeAddresses(
            @RequestBody @Valid UserAddressRemoveCommand command
    ) {
        command.setUserId(this.getUserId());
        return this.sendAndWait(command);
    }

    /**
     * 设置默认收货地址
     */
    @ApiOperation(value = "设置User默认收货地址", notes = "设置User默认收货地址")
    @RequestMapping(value = "/address/set/def", method = RequestMethod.PUT)
    public String setDefAddresses(
            @RequestBody @Valid UserAddressSetDefCommand command
    ) {
        command.setUserId(this.getUserId());
        return this.sendAndWait(command);
    }

    /**
     * 默认收货地址
     */
    @ApiOperation(value = "User默认收货地址", notes = "User默认收货地址")
    @RequestMapping(value = "/address/def", method = RequestMethod.GET)
    public Address getDefAddress() {

        // Reloads the user document from Mongo by the session user's id, so the address list
        // reflects what is stored now.
        UserEntry userEntry = mongoTemplate.findById(this.getUser().getId(), UserEntry.class);

        if (userEntry != null && !CollectionUtils.isEmpty(userEntry.getAddresses())) {
            // isDefAddress is a Boolean that may be null, and null counts as not default. If
            // several addresses are flagged, the first in list order wins.
            Optional<Address> optional = userEntry.getAddresses().stream().filter(a -> a.getIsDefAddress() != null && a.getIsDefAddress()).findFirst();
            if (!optional.isPresent()) {
                return null;
            } else {
                return optional.get();
            }
        }
        // The response is also null when the document is missing or has no addresses. All three
        // cases therefore look the same to the client.
        return null;
    }

    /**
     * 保存User发票
     */
    @ApiOperation(value = "保存User发票", notes = "创建User发票")
    @RequestMapping(value = "/invoice/save", method = RequestMethod.PUT)
    public String saveInvoice(
            @RequestBody @Valid UserInvoiceSaveCommand command
    ) {
        command.setUserId(this.getUserId());
        return this.sendAndWait(command);
    }

    /**
     * 删除User发票
     */
    @ApiOperation(value = "删除User发票", notes = "删除User发票")
    @RequestMapping(value = "/invoice/remove", method = RequestMethod.PUT)
    public String removeInvoice(
            @RequestBody @Valid UserInvoiceRemoveCommand command
    ) {
        command.setUserId(this.getUserId());
        return this.sendAndWait(command);
    }

    /**
     * 设置默认User发票
     */
    @ApiOperation(value = "设置User默认发票", notes = "设置User默认发票")
    @RequestMapping(value = "/invoice/set/def", method = RequestMethod.PUT)
    public String setDefInvoice(
            @RequestBody @Valid UserInvoiceSetDefCommand command
    ) {
        command.setUserId(this.getUserId());
        return this.sendAndWait(command);
    }

    /**
     * User默认发票
     */
    @ApiOperation(value = "User默认发票", notes = "User默认发票")
    @RequestMapping(value = "/invoice/def", method = RequestMethod.GET)
    public Invoice getDefInvoice() {
        UserEntry userEntry = mongoTemplate.findById(this.getUser().getId(), UserEntry.class);
        if (userEntry != null && !CollectionUtils.isEmpty(userEntry.getInvoices())) {
            // Uses the same rule as the default address: a null flag is not default, the first
            // flagged invoice wins, and no match gives null.
            return userEntry.getInvoices().stream().filter(a -> a.getIsDefInvoice() != null && a.getIsDefInvoice()).findFirst().orElse(null);
        }
        return null;
    }

    /**
     * 收藏商品
     */
    @ApiOperation(value = "收藏商品", notes = "收藏商品")
    @RequestMapping(value = "/collect/add", method = RequestMethod.PUT)
    public String addCollect(
            @RequestBody @Valid UserCollectAddCommand command
    ) {

        // Fills each requested item from the GoodsEntry with the same id: price from the cover
        // price, title, sale flag, cover image and the current time as add time.
        command.getCollects().stream().forEach(item -> {
            GoodsEntry goods = mongoTemplate.findById(item.getGoodsId(), GoodsEntry.class);
            if (goods == null) {
                // This return leaves only the lambda. An item with an unknown goods id stays
                // exactly as the client sent it, and the loop moves on to the next item.
                return;
            }
            item.setGoodsPrice(BigDecimal.valueOf(goods.getCoverPrice()));
            // Takes the id from the stored document, which the lookup has just matched.
            item.setGoodsId(goods.getId());
            item.setAddTime(new Date());
            item.setGoodsTitle(goods.getTitle());
            item.setOnSale(goods.getOnSale());
            item.setImg(goods.getCover());

        });
        // The user id is set after the loop, which touches only the items, not the command's
        // owner.
        command.setUserId(this.getUserId());
        return this.sendAndWait(command);
    }

    /**
     * 删除收藏商品
     */
    @ApiOperation(value = "删除收藏商品", notes = "删除收藏商品")
    @RequestMapping(value = "/collect/remove", method = RequestMethod.PUT)
    public String removeCollect(
            @RequestBody @Valid UserCollectRemoveCommand command
    ) {
        command.setUserId(this.getUserId());
        return this.sendAndWait(command);
    }

    /**
     * 是否收藏商品
     */
    @ApiOperation(value = "是否收藏商品", notes = "是否收藏商品")
    @RequestMapping(value = "/collect/check", method = RequestMethod.GET)
    public Boolean removeCollect(String goodsId) {
        // This removeCollect overload serves the GET check and only reads. The PUT endpoint of the
        // same name takes a command instead.
        Boolean isCollect = false;
        // The dotted path collects.goodsId matches any element of the collects array. Combined
        // with the id filter, the count is 0 or 1.
        Long num = mongoTemplate.count(new Query(Criteria.where("id").is(this.getUserId()).and("collects.goodsId").is(goodsId)), UserEntry.class);
        if (num != null && num > 0) {
            isCollect = true;
        }
        return isCollect;
    }

    @ApiOperation(value = "发送短信验证码", notes = "发送短信验证码")
    @RequestMapping(value = "/send/sms_code", method = RequestMethod.POST)
    public Boolean sendSmsCode() {
        // Sends the code to the mobile stored on the session user, so the client supplies no
        // number here.
        UserEntry user = this.getUser();
        // The result of sendSmsVcode is ignored. The endpoint returns true whenever this call
        // returns without throwing.
        YnbbcSmsUtils.sendSmsVcode(user.getMobile());
        return true;
    }

    @ApiOperation(value = "发送短信验证码-指定手机号", notes = "发送短信验证码-指定手机号")
    @RequestMapping(value = "/send/sms_mobile_code", method = RequestMethod.POST)
    public Boolean sendMobileSmsCode(@RequestParam String mobile) {
        // Unlike sendSmsCode, the target number comes from the request parameter and needs no
        // stored user.
        YnbbcSmsUtils.sendSmsVcode(mobile);
        return true;
    }

    @ApiOperation(value = "登录", notes = "登录")
    @RequestMapping(value = "/login", method = RequestMethod.POST)
    public String login(
            @RequestBody @Valid UserLoginCommand userLoginCommand
    ) {
        String token = UUID.randomUUID().toString();
        // loginAccount is matched against userAccount.account, the same field registration and the
        // mobile checks look up.
        UserEntry user = this.getUserByMobile(userLoginCommand.getLoginAccount());
        // An unknown account and a wrong password raise the same error code.
        if (user == null) {
            throw new YnacErrorException(YnacError.YNAC_201002);
        }
        // The plain password is MD5-hashed, then hashed again with the account's stored salt
        // through md5AndSalt. The result must equal the stored password.
        String frontPsw = MD5Utils.md5AndSalt(MD5Utils.md5(userLoginCommand.getPassword()),
                user.getUserAccount().getPasswordSalt());

        String serverPsw = user.getUserAccount().getPassword();
        // The case-insensitive comparison accepts a stored hash written in upper- or lower-case
        // hex.
        if (!frontPsw.equalsIgnoreCase(serverPsw)) {
            throw new YnacErrorException(YnacError.YNAC_201002);
        }
        //token存入redis
        stringRedisTemplate.opsForValue().set(CacheConsts.TOKEN_USER(token), JSON.toJSONString(user), 30, TimeUnit.DAYS);
        // Only the token is returned. Its Redis entry expires 30 days after this login, since
        // nothing here extends the timeout.
        return token;
    }

    @ApiOperation(value = "注册", notes = "注册")
    @RequestMapping(value = "/reg", method = RequestMethod.POST)
    public Boolean reg(
            @RequestBody @Valid UserRegCommand command
    ) {
        // A mobile already used as an account is rejected before any command is built.
        UserEntry user = this.getUserByMobile(command.getMobile());
        if (user != null) {
            throw new YnacErrorException(YnacError.YNAC_201004);
        }
        UserCreateCommand userCreateCommand = new UserCreateCommand();
        userCreateCommand.setMobile(command.getMobile());
        // The password is passed exactly as received, without hashing in this method.
        userCreateCommand.setPassword(command.getPassword());
        // The method returns true once send returns. Whether the user was actually created is not
        // checked here.
        this.send(userCreateCommand, "reg");
        return true;
    }

    @ApiOperation(value = "用户信息", notes = "用户信息")
    @RequestMapping(value = "/info", method = RequestMethod.GET)
    public UserEntry userInfo(
    ) {
        // Loads a fresh copy by the session id. The fields cleared below are never saved back.
        UserEntry user = mongoTemplate.findById(this.getUserId(), UserEntry.class);
        if (user == null) {
            return null;
        }
        // Clearing id and userAccount keeps the stored password hash and salt out of the response.
        user.setId(null);
        user.setUserAccount(null);
        return user;
    }

    @ApiOperation(value = "修改手机号码", notes = "修改手机号码")
    @RequestMapping(value = "/update/mobile", method = RequestMethod.PUT)
    public Boolean updateMobile(
            @RequestBody @Valid UserUpdateMobileCommand command
    ) {
        UserEntry user = this.getUser();

        // Both codes are checked first, before any rejection below, so each check runs even when
        // the request then fails on the mobile comparison.
        Boolean checkNewMobileCode = YnbbcSmsUtils.checkSmsVCode(command.getNewMobile(), command.getNewSmsCode());
        Boolean checkOldMobileCode = YnbbcSmsUtils.checkSmsVCode(user.getMobile(), command.getOldSmsCode());

        // Changing to the current number is refused, with letter case ignored.
        if (user.getMobile().equalsIgnoreCase(command.getNewMobile())) {
            throw new YnacErrorException(YnacError.YNAC_208002);
        }

        // A bad old code is reported before a bad new code, so a request with both wrong gets the
        // old-code error.
        if (!checkOldMobileCode) {
            throw new YnacErrorException(YnacError.YNAC_208005);
        }

        if (!checkNewMobileCode) {
            throw new YnacErrorException(YnacError.YNAC_208004);
        }

        // Rejects the change when another account's userAccount.account already holds the new
        // number.
        UserEntry checkUser = this.getUserByMobile(command.getNewMobile());
        if (checkUser != null && !user.getMobile().equalsIgnoreCase(checkUser.getMobile())) {
            throw new YnacErrorException(YnacError.YNAC_208001);
        }

        // The user id comes from the session user, not from the request body.
        command.setUserId(user.getId());

        this.send(command);
        return true;
    }

    @ApiOperation(value = "修改密码", notes = "修改密码")
    @RequestMapping(value = "/update/password", method = RequestMethod.PUT)
    public Boolean updatePassword(
            @RequestBody @Valid UserUpdatePswCommand command
    ) {
        UserEntry user = this.getUser();

        // The code is checked against the user's current stored mobile, so only that phone can
        // approve the change.
        Boolean checkOldMobileCode = YnbbcSmsUtils.checkSmsVCode(user.getMobile(), command.getSmsCode());

        if (!checkOldMobileCode) {
            throw new YnacErrorException(YnacError.YNAC_208003);
        }

        command.setUserId(user.getId());

        this.send(command);
        return true;
    }

    @ApiOperation(value = "忘记密码", notes = "忘记密码")
    @RequestMapping(value = "/forget/password", method = RequestMethod.POST)
    public Boolean forgetPsw(
            @RequestBody @Valid UserForgetPswCommand command
    ) {

        // The code is checked before the account lookup. An unknown mobile with a valid code
        // therefore ends in the not-found error below.
        Boolean checkOldMobileCode = YnbbcSmsUtils.checkSmsVCode(command.getMobile(), command.getSmsCode());

        if (!checkOldMobileCode) {
            throw new YnacErrorException(YnacError.YNAC_208003);
        }

        UserEntry user = this.getUserByMobile(command.getMobile());

        if (user == null) {
            throw new YnacErrorException(YnacError.YNAC_202001);
        }

        UserUpdatePswCommand userUpdatePswCommand = new UserUpdatePswCommand();

        // BeanUtils.copyProperties copies only properties that have the same name and compatible
        // types on both command classes. userId is then set explicitly.
        BeanUtils.copyProperties(command, userUpdatePswCommand);

        userUpdatePswCommand.setUserId(user.getId());

        // Sent with the same "reg" argument that registration uses, since no session user exists
        // on this path.
        this.send(userUpdatePswCommand, "reg");
        return true;

    }

    @ApiOperation(value = "退出登录", notes = "退出登录")
    @RequestMapping(value = "/logout", method = RequestMethod.POST)
    public Boolean logout(
    ) {
        // Deletes the Redis key stored at login for the current request's token. Repeated logouts
        // still return true.
        stringRedisTemplate.delete(CacheConsts.TOKEN_USER(this.getToken()));
        return true;
    }

    @ApiOperation(value = "修改基本信息", notes = "修改基本信息")
    @RequestMapping(value = "/update/info", method = RequestMethod.PUT)
    public Boolean updateInfo(
            @RequestBody @Valid UserUpdateInfoCommand command
    ) {
        // Only the user id is filled in here. The body is passed on without further checks beyond
        // @Valid.
        command.setUserId(this.getUserId());
        this.send(command);
        return true;
    }

    private UserEntry getUserByMobile(String mobile) {
        // Matches on userAccount.account rather than the user's mobile field. findOne gives the
        // first matching document, or null when none matches.
        return mongoTemplate.findOne(new Query(Criteria.where("userAccount.account").is(mobile)), UserEntry.class);
    }

}
