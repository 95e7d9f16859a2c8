/*
 * Base class for admin controllers that reads the current request's headers and the configured
 * tenant, and sends commands through the injected MetaDataGateway. Every send variant first builds
 * Axon MetaData with createMetaData, so each command carries the tenantId property value and a
 * fixed operatorId entry. withTenantId applies the same tenant as an equality filter on QueryDSL
 * predicates. Header reads go through getRequest, which throws YNAC_207004 when no request was
 * injected.
 */
package com.yn.channel.web.controller.base;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.infrastructure.gateway.MetaDataGateway;
import com.yn.channel.query.entry.base.BaseEntry;
import com.yn.channel.web.util.MetaDataGatewayUtils;
import com.yn.channel.web.util.QueryDslUtils;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;

import org.axonframework.commandhandling.CommandCallback;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;

public class BaseAdminController {

    /**
     * Header that getToken reads the admin token from.
     */
    public static final String ADMIN_TOKEN_HEADER_NAME = "Admin-Token";
    public static final String SCOPE_HEADER_NAME = "Scope";

    @Autowired
    HttpServletRequest request;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    MetaDataGateway metaDataGateway;

    /**
     * The tenant comes only from the tenantId property, never from the request, so every caller of
     * this controller shares it.
     */
    @Value("${tenantId}")
    private String tenantId;

    /**
     * 获取 request
     *
     * @return request
     */
    protected HttpServletRequest getRequest() {

        // Guards every header read, so a missing request surfaces as YNAC_207004 rather than a
        // NullPointerException.
        if (request == null) {
            throw new YnacErrorException(YnacError.YNAC_207004);
        }

        return request;
    }

    /**
     * 获取Token
     *
     * @return token
     */
    protected String getToken() {
        // Returns null when the Admin-Token header is absent, as HttpServletRequest.getHeader
        // does.
        return getRequest().getHeader(ADMIN_TOKEN_HEADER_NAME);
    }

    /**
     * 获取Scope Id
     *
     * @return 当前操作人的scopeId
     */
    protected String getScopeId() {
        // The header is still read, and getRequest can still throw, but the value is then
        // replaced, so callers always get wanan_scope whatever the header holds.
        String scopeId = getRequest().getHeader(SCOPE_HEADER_NAME);

        //请求头的值被固定的默认值覆盖
        scopeId = "wanan_scope";

        return scopeId;
    }

    /**
     * 获取Admin，目前固定返回null
     *
     * @return null
     */
    protected Object getAdmin() {
        return null;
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
     * 返回固定的scopeIds
     *
     * @return
     */
    protected List<String> getScopeIds() {

        // Arrays.asList gives a fixed-size list, so calling add or remove on the result throws
        // UnsupportedOperationException.
        return Arrays.asList("wanan_scope", "wanan_scope2");
    }

    /**
     * 创建MetaData
     *
     * @return 元数据
     */
    protected MetaData createMetaData() {
        // A new map is built on each call, so every command gets its own metadata holding only
        // tenantId and operatorId, with no scope or channel.
        Map<String, Object> map = new HashMap<>();
        map.put("tenantId", getTenantId());//按你们实际的租户字段
        map.put("operatorId", "operatorId");//按你们实际的操作人字段
        return MetaData.from(map);
    }

    /**
     * Passes the predicate, the entry class, the field name tenantId, the operator eq and the
     * configured tenant to QueryDslUtils.getBooleanExpression.
     */
    protected BooleanExpression withTenantId(Predicate predicate, Class<? extends BaseEntry> clazz) {
        try {
            return QueryDslUtils.getBooleanExpression(predicate, clazz, "tenantId", "eq", Object.class, getTenantId());
        } catch (Exception e) {
            e.printStackTrace();
            throw new YnacErrorException(YnacError.YNAC_207005, e.toString());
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
        // Returns without waiting; the outcome arrives through the returned future.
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
            // Blocks the calling thread; an interrupt comes out as an unchecked RuntimeException
            // with the InterruptedException as its cause.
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
            // Waits at most timeout in unit; interruption and timeout both become
            // RuntimeException, so callers must inspect getCause to tell them apart.
            return MetaDataGatewayUtils.sendAndWait(metaDataGateway, command, createMetaData(), timeout, unit);
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
