/*
 * Resolves the caller's context from the current request and injects it into queries and commands
 * for the web controllers that extend this class. The User-Token header keys a Redis entry holding
 * the logged-in user as JSON. The Shop header gives the shop id and, through the repository, the
 * shop's channel. The tenant id comes from configuration. The with* methods narrow QueryDsl
 * predicates or Mongo queries by equality on tenantId, shopId or userId, and each send variant
 * except the "reg" one attaches metadata built by createMetaData from the same sources, re-read on
 * every call.
 */
package com.yn.channel.web.controller.base;

import com.alibaba.fastjson.JSONObject;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.common.consts.CacheConsts;
import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.query.entry.ShopEntry;
import com.yn.channel.query.entry.UserEntry;
import com.yn.channel.query.entry.base.BaseEntry;
import com.yn.channel.query.repository.ShopEntryRepository;
import com.yn.channel.web.config.DateEditor;
import com.yn.channel.web.util.MetaDataGatewayUtils;
import com.yn.channel.web.util.QueryDslUtils;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.CommandCallback;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;

public class BaseUserController {
    /**
     * Header holding the login token; getUser builds the Redis key from it through
     * CacheConsts.TOKEN_USER.
     */
    public final static String USER_TOKEN_HEADER_NAME = "User-Token";

    /**
     * Header whose raw value is used as the shop id in shop filters, in command metadata and for
     * the shop lookup.
     */
    public final static String SHOP_HEADER_NAME = "Shop";

    @Autowired
    HttpServletRequest request;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    MetaDataGateway metaDataGateway;

    @Autowired
    ShopEntryRepository shopEntryRepository;


    /**
     * Single configured tenant shared by every request; it is never taken from headers.
     */
    @Value("${tenantId}")
    private String tenantId;

    /**
     * 获取请求
     *
     * @return HttpServletRequest
     */
    protected HttpServletRequest getRequest() {
        // Turns a missing injected request into YNAC_207004 instead of a NullPointerException in
        // the header getters.
        if (request == null) {
            throw new YnacErrorException(YnacError.YNAC_207004);
        }
        return request;
    }

    /**
     * 获取用户登录token
     *
     * @return String
     */
    protected String getToken() {
        return getRequest().getHeader(USER_TOKEN_HEADER_NAME);
    }

    /**
     * 获取shopid
     *
     * @return String
     */
    protected String getShopId() {
        return getRequest().getHeader(SHOP_HEADER_NAME);
    }

    /**
     * 获取当前的商店
     *
     * @return ShopEntry
     */
    protected ShopEntry getShop() {
        // Queries the repository on every call; createMetaData checks the result for null, since
        // the Shop header may name no stored shop.
        return shopEntryRepository.findOne(getShopId());
    }


    /**
     * 获取当前的用户
     *
     * @return UserEntry
     */
    protected UserEntry getUser() {
        // The user is not loaded from the database but parsed from the JSON cached under the token
        // key, so each call costs one Redis read; a blank or absent value yields YNAC_201001.
        String tokenJsonStr = stringRedisTemplate.opsForValue().get(CacheConsts.TOKEN_USER(getToken()));

        if (StringUtils.isBlank(tokenJsonStr)) {
            throw new YnacErrorException(YnacError.YNAC_201001);
        }

        return JSONObject.parseObject(tokenJsonStr, UserEntry.class);
    }

    /**
     * 获取当前用户的id
     *
     * @return String
     */
    protected String getUserId() {
        return getUser().getId();
    }

    /**
     * 获取当前商户
     *
     * @return String
     */
    protected String getTenantId() {
        return this.tenantId;
    }

    /**
     * 获取scopeIds
     *
     * @return List<String>
     */
    protected List<String> getScopeIds() {
        // A new mutable list on each call, so a caller that adds or removes entries does not
        // affect later callers.
        return new ArrayList<>(Arrays.asList("channel_id", "shop_id"));
    }

    /**
     * 创建meta数据
     * @return MetaData
     */
    protected MetaData createMetaData() {
        ShopEntry shop = getShop();
        // The shop is fetched before the map is built, so channelId is put only when the shop
        // exists; shopId is put even when the header is absent, with a null value.
        return MetaData.from(new HashMap<String, Object>() {{
            put("tenantId", getTenantId());
            if (shop != null) {
                put("channelId", shop.getChannelId());
            }
            put("shopId", getShopId());
            // operatorId is the literal string "operatorId", not the current user's id.
            put("operatorId", "operatorId");
        }});
    }


    /**
     * 向queryDsl中注入userId和shopId
     *
     * @param predicate QueryDsl中的的predicate
     * @return BooleanExpression
     */
    protected BooleanExpression withUserIdAndShopId(Predicate predicate, Class<? extends BaseEntry> entityClass) {
        // Applies the userId filter, then the shopId filter to that result; without a valid login
        // the first step already fails.
        return withShopId(withUserId(predicate, entityClass), entityClass);
    }

    /**
     * Adds the tenantId and shopId filters only; channelId and the names from getScopeIds are not
     * used.
     */
    protected BooleanExpression withTenantIdAndScopeIds(Predicate predicate, Class<? extends BaseEntry> entityClass) {
        return withShopId(withTenantId(predicate, entityClass), entityClass);
    }

    protected Query withTenantIdAndScopeIdsQuery() {
        return new Query(Criteria.where("tenantId").is(getTenantId()).and("shopId").is(getShopId()));
    }

    /**
     * 向queryDsl中注入tenantId
     *
     * @param predicate QueryDsl中的的predicate
     * @return BooleanExpression
     */
    @SuppressWarnings("unchecked")
    protected BooleanExpression withTenantId(Predicate predicate, Class<? extends BaseEntry> entityClass) {
        try {
            // QueryDslUtils builds an "eq" test on the named field of entityClass and merges it
            // with the given predicate; any exception is printed and rethrown as YNAC_207005
            // carrying the cause's text.
            return QueryDslUtils.getBooleanExpression(predicate, entityClass, "tenantId", "eq", Object.class, getTenantId());
        } catch (Exception e) {
            e.printStackTrace();
            throw new YnacErrorException(YnacError.YNAC_207005, e.toString());
        }
    }

    /**
     * 向query中注入tenantId
     *
     * @return Query
     */
    protected Query withTenantIdQuery() {
        return new Query(Criteria.where("tenantId").is(getTenantId()));
    }

    /**
     * 向queryDsl中注入shopId
     *
     * @param predicate QueryDsl中的的predicate
     * @return BooleanExpression
     */
    @SuppressWarnings("unchecked")
    protected BooleanExpression withShopId(Predicate predicate, Class<? extends BaseEntry> entityClass) {
        try {
            // Same pattern with YNAC_207007; YnacErrorException is unchecked and so caught here,
            // which means a YNAC_207004 from getRequest is also rewrapped as YNAC_207007.
            return QueryDslUtils.getBooleanExpression(predicate, entityClass, "shopId", "eq", Object.class, getShopId());
        } catch (Exception e) {
            e.printStackTrace();
            throw new YnacErrorException(YnacError.YNAC_207007, e.toString());
        }
    }

    /**
     * 向queryDsl中注入userId
     *
     * @param predicate QueryDsl中的的predicate
     * @return BooleanExpression
     */
    @SuppressWarnings("unchecked")
    protected BooleanExpression withUserId(Predicate predicate, Class<? extends BaseEntry> entityClass) {
        try {
            // getUserId runs inside the try, so the login error YNAC_201001 from getUser surfaces
            // as YNAC_207007 instead.
            return QueryDslUtils.getBooleanExpression(predicate, entityClass, "userId", "eq", Object.class, getUserId());
        } catch (Exception e) {
            e.printStackTrace();
            throw new YnacErrorException(YnacError.YNAC_207007, e.toString());
        }
    }


    /**
     * 向query中注入shopId
     *
     * @return Query
     */
    protected Query withShopIdQuery() {
        return new Query(Criteria.where("shopId").is(getShopId()));
    }


    /**
     * 发送
     *
     * @param command 命令
     * @param <R>     result
     * @return CompletableFuture<R>
     */
    protected <R> CompletableFuture<R> send(Object command) {
        // Metadata is built at send time, so the command carries the tenant, shop and channel of
        // the request that sends it.
        return MetaDataGatewayUtils.send(metaDataGateway, command, createMetaData());
    }


    /**
     * 发送、独立作用域
     *
     * @param command 命令
     * @param reg     作用域前缀
     * @param <R>     result
     * @return CompletableFuture<R>
     */
    protected <R> CompletableFuture<R> send(Object command, String reg) {
        // Only the exact string "reg" selects tenant-only metadata with no shop or channel and
        // skips the shop lookup; any other value, null included, falls back to send(command).
        if ("reg".equals(reg)) {
            return MetaDataGatewayUtils.send(metaDataGateway, command, MetaData.from(new HashMap<String, Object>() {{
                put("tenantId", getTenantId());
                put("operatorId", "operatorId");
            }}));
        }
        return send(command);
    }

    /**
     * 发送命令、异步回调
     *
     * @param command  命令
     * @param callback 回调函数
     * @param <C>      command
     * @param <R>      result
     */
    protected <C, R> void send(C command, CommandCallback<? super C, R> callback) {
        MetaDataGatewayUtils.send(metaDataGateway, command, callback, createMetaData());
    }


    /**
     * 发送命令、同步处理
     *
     * @param command 命令
     * @param <R>     result
     * @return R
     */
    protected <R> R sendAndWait(Object command) {
        try {
            // Blocks the calling thread until the command returns; an interruption is rethrown
            // unchecked, so controller methods need not declare it.
            return MetaDataGatewayUtils.sendAndWait(metaDataGateway, command, createMetaData());
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 阻塞发送、并指定超时时间
     *
     * @param command   命令
     * @param timeout   超时时间
     * @param timeUnit  时间单位
     * @param <R>       类型
     * @return R
     */
    protected <R> R sendAndWait(Object command, long timeout, TimeUnit timeUnit) {
        try {
            // An interruption or a timeout, for example a handler slower than 5 seconds when 5 and
            // SECONDS are passed, is printed and rethrown as RuntimeException.
            return MetaDataGatewayUtils.sendAndWait(metaDataGateway, command, createMetaData(), timeout, timeUnit);
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Applies to every subclass controller, so Date request parameters bind through DateEditor.
     */
    @InitBinder
    protected void initBinder(WebDataBinder binder) {
        // 转换日期   
        binder.registerCustomEditor(Date.class, new DateEditor(true));// true:允许输入空值，false:不能为空值
    }


}
