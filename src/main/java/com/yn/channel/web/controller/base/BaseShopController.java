/*
 * Base class for shop controllers that scopes work to a tenant, a channel and a shop. The channel
 * comes from the AdminEntry cached in Redis under the token in the Channel-Token header, while the
 * shop id is read as sent from the Shop header. createMetaData puts all three ids plus a fixed
 * operatorId into the Axon MetaData used by every send variant. withTenantIdAndScopeIds, withAll
 * and the with* helpers apply the same ids as query filters.
 */
package com.yn.channel.web.controller.base;

import com.alibaba.fastjson.JSONObject;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.common.consts.CacheConsts;
import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.base.BaseEntry;
import com.yn.channel.web.config.DateEditor;
import com.yn.channel.web.util.MetaDataGatewayUtils;
import com.yn.channel.web.util.QueryDslUtils;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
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
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;

public class BaseShopController {

    /**
     * Same header name as the channel controller, so one token serves both kinds of controller.
     */
    public static final String SHOP_TOKEN_HEADER_NAME = "Channel-Token";
    /**
     * Nothing here checks the shop id from this header against the cached admin entry.
     */
    public static final String SHOP_HEADER_NAME = "Shop";

    @Autowired
    HttpServletRequest request;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    MetaDataGateway metaDataGateway;

    @Value("${tenantId}")
    private String tenantId;

    /**
     * 获取 request
     *
     * @return
     */
    protected HttpServletRequest getRequest() {

        if (request == null) {
            throw new YnacErrorException(YnacError.YNAC_207004);
        }

        return request;
    }

    /**
     * 获取Token
     *
     * @return
     */
    protected String getToken() {
        return getRequest().getHeader(SHOP_TOKEN_HEADER_NAME);
    }

    /**
     * 获取channelId
     *
     * @return 当前操作人的渠道
     */
    protected String getChannelId() {
        return getAdmin().getChannelId();
    }

    /**
     * 获取shopId
     *
     * @return 请求头中的shopId
     */
    protected String getShopId() {
        // Null when the Shop header is absent.
        return getRequest().getHeader(SHOP_HEADER_NAME);
    }

    /**
     * 获取Admin Entry
     *
     * @return
     */
    protected AdminEntry getAdmin() {
        // Every call reads Redis and parses the JSON again; a missing header passes a null token
        // to CacheConsts.TOKEN_ADMIN.
        String tokenJsonStr = stringRedisTemplate.opsForValue().get(CacheConsts.TOKEN_ADMIN(getToken()));

        // A missing or blank cache value raises YNAC_201001.
        if (StringUtils.isBlank(tokenJsonStr)) {
            throw new YnacErrorException(YnacError.YNAC_201001);
        }

        return JSONObject.parseObject(tokenJsonStr, AdminEntry.class);
    }

    /**
     * 获取租户
     *
     * @return 当前操作人的租户
     */
    protected String getTenantId() {
        return tenantId;
    }


    /**
     * 创建MetaData
     *
     * @return
     */
    protected MetaData createMetaData() {
        Map<String, Object> map = new HashMap<>();
        map.put("tenantId", getTenantId());//按你们实际的租户字段
        map.put("channelId", getChannelId());
        // Unlike the channel variant, shopId is put here unconditionally, so the entry holds null
        // when the Shop header is missing.
        map.put("shopId", getShopId());
        map.put("operatorId", "operatorId");//按你们实际的操作人字段
        return MetaData.from(map);
    }

    protected BooleanExpression withTenantIdAndScopeIds(Predicate predicate, Class<? extends BaseEntry> clazz) {
        // Filters by tenant and shop only; the channel is not added here, unlike in withAll.
        return withShopId(withTenantId(predicate, clazz), clazz);
    }

    /**
     * All three fields must match; the channel part reads Redis and can throw YNAC_201001 before
     * the Criteria is returned.
     */
    protected Criteria withAll() {
        return Criteria.where("tenantId").is(getTenantId())
                .and("channelId").is(getChannelId())
                .and("shopId").is(getShopId());
    }

    protected BooleanExpression withTenantId(Predicate predicate, Class<? extends BaseEntry> clazz) {
        try {
            return QueryDslUtils.getBooleanExpression(predicate, clazz, "tenantId", "eq", Object.class, getTenantId());
        } catch (Exception e) {
            e.printStackTrace();
            throw new YnacErrorException(YnacError.YNAC_207005, e.toString());
        }
    }

    /**
     * A missing Shop header passes null as the compared value; any failure is rethrown as
     * YNAC_207007.
     */
    protected BooleanExpression withShopId(Predicate predicate, Class<? extends BaseEntry> clazz) {
        try {
            return QueryDslUtils.getBooleanExpression(predicate, clazz, "shopId", "eq", Object.class, getShopId());
        } catch (Exception e) {
            e.printStackTrace();
            throw new YnacErrorException(YnacError.YNAC_207007, e.toString());
        }
    }

    /**
     * 发送命令
     *
     * @param command
     * @param <R>
     * @return
     */
    protected <R> CompletableFuture<R> send(Object command) {
        // Building the metadata needs the cached admin entry, so an unknown token fails before
        // anything is sent.
        return MetaDataGatewayUtils.send(metaDataGateway, command, createMetaData());
    }

    /**
     * 发送命令
     *
     * @param command
     * @param callback
     * @param <C>
     * @param <R>
     */
    protected <C, R> void send(C command, CommandCallback<? super C, R> callback) {
        // The result or failure goes to callback instead of being returned.
        MetaDataGatewayUtils.send(metaDataGateway, command, callback, createMetaData());
    }

    /**
     * 发送命令,并等待结果
     *
     * @param command
     * @param <R>
     * @return
     */
    protected <R> R sendAndWait(Object command) {
        try {
            // Blocks the calling thread; an interrupt is rethrown as RuntimeException with the
            // InterruptedException as its cause.
            return MetaDataGatewayUtils.sendAndWait(metaDataGateway, command, createMetaData());
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 发送命令,并等待结果
     *
     * @param command
     * @param timeout
     * @param unit
     * @param <R>
     * @return
     */
    protected <R> R sendAndWait(Object command, long timeout, TimeUnit unit) {
        try {
            // Interruption and timeout both become RuntimeException with the original exception as
            // the cause.
            return MetaDataGatewayUtils.sendAndWait(metaDataGateway, command, createMetaData(), timeout, unit);
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @InitBinder
    protected void initBinder(WebDataBinder binder) {
        // Date-typed request parameters in subclasses are converted by DateEditor.
        binder.registerCustomEditor(Date.class, new DateEditor(true));
    }
}
