/*
 * Base class for channel controllers that resolves the caller's channel from a token cached in
 * Redis and stamps tenant, channel and an optional shop id onto commands and queries. getToken
 * reads the Channel-Token header, getAdmin looks up CacheConsts.TOKEN_ADMIN(token) and parses the
 * JSON into an AdminEntry, and getChannelId takes the channel from that entry. createMetaData
 * builds the Axon MetaData that most send variants hand to MetaDataGatewayUtils, and the QueryDSL
 * and Mongo helpers filter by the same tenant and channel. Every step that needs the channel
 * repeats the Redis lookup and fails with YNAC_201001 when the token has no cached entry.
 */
package com.yn.channel.web.controller.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.admin.api.command.AdminUpdateLastLoginTokenCommand;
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

public class BaseChannelController {

    /**
     * Header whose value selects the cached admin entry in Redis.
     */
    public static final String CHANNEL_TOKEN_HEADER_NAME = "Channel-Token";

    @Autowired
    HttpServletRequest request;

    /**
     * Token cache: the value stored for a token is the JSON of an AdminEntry.
     */
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    MetaDataGateway metaDataGateway;

    /**
     * Protected, so subclasses can read the configured tenant directly.
     */
    @Value("${tenantId}")
    protected String tenantId;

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
     * Mongo Criteria counterpart of withChannelId; building it does a Redis lookup and throws
     * YNAC_201001 when the token is unknown.
     */
    protected Criteria addChannelId() {
        return Criteria.where("channelId").is(getChannelId());
    }

    /**
     * 获取Token
     *
     * @return channel token
     */
    protected String getToken() {
        return getRequest().getHeader(CHANNEL_TOKEN_HEADER_NAME);
    }

    /**
     * 获取当前操作人渠道id
     *
     * @return channel id
     */
    protected String getChannelId() {
        // Nothing is cached, so each call repeats the Redis read and JSON parse; building metadata
        // and adding a filter in the same request reads Redis more than once.
        return getAdmin().getChannelId();
    }

    /**
     * 获取Admin Entry
     *
     * @return
     */
    protected AdminEntry getAdmin() {
        // When the header is missing, getToken returns null and that null is what gets passed to
        // CacheConsts.TOKEN_ADMIN.
        String tokenJsonStr = stringRedisTemplate.opsForValue().get(CacheConsts.TOKEN_ADMIN(getToken()));

        // A missing key (null) and an empty or whitespace value are handled alike, both raising
        // YNAC_201001.
        if (StringUtils.isBlank(tokenJsonStr)) {
            throw new YnacErrorException(YnacError.YNAC_201001);
        }

        // fastjson parses a new AdminEntry on every call, and changes made to it are not written
        // back to Redis.
        return JSONObject.parseObject(tokenJsonStr, AdminEntry.class);
    }

    /**
     * 获取租户
     *
     * @return
     */
    protected String getTenantId() {
        return tenantId;
    }

    /**
     * 创建MetaData
     *
     * @return
     */
    protected MetaData createMetaData(String shopId) {
        // Example: a tenant property t1, a cached channel c9 and shopId s3 give {tenantId=t1,
        // channelId=c9, operatorId=operatorId, shopId=s3}. getChannelId runs before anything is
        // sent, so an unknown token fails here and no command goes out.
        Map<String, Object> map = new HashMap<>();
        map.put("tenantId", getTenantId());//按你们实际的租户字段
        map.put("channelId", getChannelId());
        map.put("operatorId", "operatorId");//按你们实际的操作人字段
        //shopId shoper 使用
        if (StringUtils.isNotBlank(shopId)) {
            map.put("shopId", shopId);
        }
        // Writes the whole map as JSON to standard output on each call.
        System.out.println("------------------map:" + JSON.toJSONString(map));
        return MetaData.from(map);
    }

    /**
     * Applies withTenantId and then withChannelId, so a match needs both tenantId and channelId to
     * be equal; scope ids play no part.
     */
    protected BooleanExpression withTenantIdAndScopeIds(Predicate predicate, Class<? extends BaseEntry> clazz) {
        return withChannelId(withTenantId(predicate, clazz), clazz);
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
     * getChannelId's own YNAC_201001 is also caught here and rethrown as YNAC_207006 carrying the
     * original text.
     */
    protected BooleanExpression withChannelId(Predicate predicate, Class<? extends BaseEntry> clazz) {
        try {
            return QueryDslUtils.getBooleanExpression(predicate, clazz, "channelId", "eq", Object.class, getChannelId());
        } catch (Exception e) {
            e.printStackTrace();
            throw new YnacErrorException(YnacError.YNAC_207006, e.toString());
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
        // A null shopId means the metadata has no shopId entry.
        return MetaDataGatewayUtils.send(metaDataGateway, command, createMetaData(null));
    }

    /**
     * 以指定渠道发送命令
     *
     * @param command
     * @param channelId
     * @param <R>
     * @return
     */
    protected <R> CompletableFuture<R> send(Object command, String channelId) {
        // Builds the metadata without Redis or a token: channelId is the argument rather than the
        // caller's channel, and nothing is printed.
        Map<String, Object> map = new HashMap<>();
        map.put("tenantId", getTenantId());//按你们实际的租户字段
        map.put("channelId", channelId);
        map.put("operatorId", "operatorId");//按你们实际的操作人字段

        return MetaDataGatewayUtils.send(metaDataGateway, command, new MetaData(map));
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
        MetaDataGatewayUtils.send(metaDataGateway, command, callback, createMetaData(null));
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
            return MetaDataGatewayUtils.sendAndWait(metaDataGateway, command, createMetaData(null));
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
            // Interruption and timeout both become RuntimeException; the cause tells which one
            // happened.
            return MetaDataGatewayUtils.sendAndWait(metaDataGateway, command, createMetaData(null), timeout, unit);
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 商铺管理时使用
     *
     * @param command
     * @param shopId
     * @param <R>
     * @return
     */
    protected <R> CompletableFuture<R> sendAsShop(Object command,String shopId) {
        // With a blank shopId this sends the same metadata as send(command).
        return MetaDataGatewayUtils.send(metaDataGateway, command, createMetaData(shopId));
    }

    /**
     *
     * 商铺管理时使用
     *
     * @param command
     * @param callback
     * @param <C>
     * @param <R>
     */
    protected <C, R> void sendAsShop(C command, CommandCallback<? super C, R> callback,String shopId) {
        // Same as send with a callback, plus the shopId entry when shopId is not blank.
        MetaDataGatewayUtils.send(metaDataGateway, command, callback, createMetaData(shopId));
    }

    /**
     * 商铺管理时使用
     *
     * @param command
     * @param shopId
     * @param <R>
     * @return
     */
    protected <R> R sendAndWaitAsShop(Object command,String shopId) {
        try {
            // Blocks for the result; the metadata carries shopId when it is not blank.
            return MetaDataGatewayUtils.sendAndWait(metaDataGateway, command, createMetaData(shopId));
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 商铺管理时使用
     *
     * @param command
     * @param timeout
     * @param unit
     * @param shopId
     * @param <R>
     * @return
     */
    protected <R> R sendAndWaitAsShop(Object command, long timeout, TimeUnit unit,String shopId) {
        try {
            // Bounded wait with shop metadata; interruption and timeout are both wrapped in
            // RuntimeException.
            return MetaDataGatewayUtils.sendAndWait(metaDataGateway, command, createMetaData(shopId), timeout, unit);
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
        // Applies to request binding in every subclass: Date-typed parameters are converted by
        // DateEditor.
        binder.registerCustomEditor(Date.class, new DateEditor(true));
    }
}
