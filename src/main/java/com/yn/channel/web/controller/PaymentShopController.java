/*
 * Serves payment records to the shop side. The read endpoints (one by id, list, page) pass the
 * request's criteria through the inherited withTenantIdAndScopeIds and query
 * PaymentEntryRepository with the result, while update and remove forward validated commands
 * unchanged through sendAndWait. Creating a payment is the one multi-step path. It loads the
 * target order through the same helper and checks that the order belongs to the calling shop, is
 * not OFFLINE and is not PAID. It then requests the order amount with an asynchronous command,
 * issues a create command built from that amount and the order, and finally marks the new payment
 * SUCC. Apart from the two injected repositories, nothing is kept between requests.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.common.exception.ObjectNotFoundException;
import com.yn.channel.order.api.command.OrderAmountCalculateCommand;
import com.yn.channel.order.api.value.OrderType;
import com.yn.channel.payment.api.command.PaymentCreateCommand;
import com.yn.channel.payment.api.command.PaymentRemoveCommand;
import com.yn.channel.payment.api.command.PaymentStatusUpdateCommand;
import com.yn.channel.payment.api.command.PaymentUpdateCommand;
import com.yn.channel.payment.api.value.PaymentStatus;
import com.yn.channel.query.entry.OrderEntry;
import com.yn.channel.query.entry.PaymentEntry;
import com.yn.channel.query.entry.QOrderEntry;
import com.yn.channel.query.entry.QPaymentEntry;
import com.yn.channel.query.repository.OrderEntryRepository;
import com.yn.channel.query.repository.PaymentEntryRepository;
import com.yn.channel.query.value.OrderPayStatus;
import com.yn.channel.web.controller.base.BaseShopController;
import com.yn.channel.web.param.UserPaymentCreateCommand;
import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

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

/**
 * <pre>
 * 店铺端操作控制器
 * </pre>
 *
 **/
@Api(value = "ShopPayment", tags = "店铺端-Payment")
@Validated
@RequestMapping("/channel/shop/payment")
@RestController
public class PaymentShopController extends BaseShopController {

    /**
     * Read side for payment entries, used by the query endpoints; every write in this controller
     * goes through commands instead.
     */
    @Autowired
    PaymentEntryRepository repository;

    /**
     * Used only by create, to load the order a new payment is for.
     */
    @Autowired
    OrderEntryRepository orderRepository;

    @ApiOperation(value = "Payment-id", notes = "Payment-id过滤")
    @ApiImplicitParams({
            @ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String"),
    })
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public PaymentEntry one(@NotBlank String id) {
        BooleanExpression expression = QPaymentEntry.paymentEntry.id.eq(id);
        expression = withTenantIdAndScopeIds(expression, PaymentEntry.class);
        // Under the Spring Data Querydsl contract, findOne returns null when nothing matches the
        // combined expression and throws if more than one entry matches.
        return repository.findOne(expression);
    }

    @ApiOperation(value = "Payment-list", notes = "Payment-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public Iterable<PaymentEntry> list(
            @QuerydslPredicate(root = PaymentEntry.class) Predicate predicate) {

        // The predicate bound from query parameters is not queried directly; it goes through the
        // same base-class helper as the id lookup in one().
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, PaymentEntry.class);

        return repository.findAll(expression);
    }

    @ApiOperation(value = "Payment-page", notes = "Payment-条件过滤+分页<br>" +
            "属性过滤: 例: http://...?name=tony&age=10<br>" +
            "page: 页,从0开始, 默认0<br>size: 每页数量, 默认20<br>" +
            "sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>" +
            "完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
    @RequestMapping(value = "/page", method = RequestMethod.GET)
    public Page<PaymentEntry> page(
            @QuerydslPredicate(root = PaymentEntry.class) Predicate predicate, Pageable pageable) {
        BooleanExpression expression = withTenantIdAndScopeIds(predicate, PaymentEntry.class);

        return repository.findAll(expression, pageable);
    }

    @ApiOperation(value = "更新Payment", notes = "更新Payment")
    @RequestMapping(value = "/update", method = RequestMethod.PUT)
    public void update(@RequestBody @Valid PaymentUpdateCommand command) {
        // The validated command is forwarded unchanged, and whatever sendAndWait returns is
        // discarded.
        sendAndWait(command);
    }

    @ApiOperation(value = "删除Payment", notes = "删除Payment")
    @RequestMapping(value = "/remove", method = RequestMethod.DELETE)
    public void remove(@RequestBody @Valid PaymentRemoveCommand command) {
        sendAndWait(command);
    }

    @ApiOperation(value = "创建Payment", notes = "创建Payment")
    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public String create(@RequestBody @Valid UserPaymentCreateCommand command) throws ExecutionException, InterruptedException {
        String orderId = command.getOrderId();

        //检测订单所属店铺.
        BooleanExpression expression = QOrderEntry.orderEntry.id.eq(orderId);
        // If the helper's expression excludes this order, findOne returns null and the caller gets
        // ObjectNotFoundException below.
        expression = withTenantIdAndScopeIds(expression, OrderEntry.class);

        OrderEntry orderEntry = orderRepository.findOne(expression);
        if (orderEntry == null) {
            throw new ObjectNotFoundException();
        }

        // Both conditions raise the same error. For example, an order with shop id A requested by
        // shop B is rejected with YNAC_205003, and so is any OFFLINE order even of this shop,
        // before any command is sent.
        if (!orderEntry.getShopId().equals(getShopId()) || orderEntry.getType() == OrderType.OFFLINE) {
            throw new YnacErrorException(YnacError.YNAC_205003);
        }

        // PAID is the receiver of equals, so a null pay status fails the test and the order
        // proceeds.
        if (OrderPayStatus.PAID.equals(orderEntry.getPayStatus())) {
            throw new YnacErrorException(YnacError.YNAC_205002);
        }

        //计算金额
        OrderAmountCalculateCommand orderAmountCalculateCommand = new OrderAmountCalculateCommand(orderId);
        // The amount comes from the order through a separate command and is never read from the
        // request body; send returns a future, so the create command can be assembled while the
        // amount is being computed.
        CompletableFuture<BigDecimal> future = send(orderAmountCalculateCommand);

        PaymentCreateCommand paymentCreateCommand = new PaymentCreateCommand();

        paymentCreateCommand.setPayMethod(command.getPayMethod());
        paymentCreateCommand.setOrderId(orderId);
        paymentCreateCommand.setDescription(command.getDescription());
        paymentCreateCommand.setRemark(command.getRemark());
        // future.get() blocks until the amount is ready. A failure in that command surfaces from
        // this endpoint as ExecutionException, and no payment is created.
        paymentCreateCommand.setAmount(future.get());
        // Fees are fixed at zero for payments created here.
        paymentCreateCommand.setFee(BigDecimal.ZERO);
        paymentCreateCommand.setExternalFee(BigDecimal.ZERO);
        // The owning shop is recorded as payer; after the check above this equals getShopId().
        paymentCreateCommand.setPayerId(orderEntry.getShopId());
        paymentCreateCommand.setSubjectTitle(orderEntry.getDescription());

        // The String that sendAndWait returns is taken as the new payment's id.
        String paymentId = sendAndWait(paymentCreateCommand);

        // The status update needs the id, so it must come after creation. When the id is blank or
        // null the update is skipped, and that value is still returned.
        if (!StringUtils.isBlank(paymentId)) {
            PaymentStatusUpdateCommand paymentStatusUpdateCommand = new PaymentStatusUpdateCommand();
            paymentStatusUpdateCommand.setId(paymentId);
            // The payment is marked SUCC at once; this flow has no separate confirmation step.
            paymentStatusUpdateCommand.setStatus(PaymentStatus.SUCC);

            sendAndWait(paymentStatusUpdateCommand);
        }

        return paymentId;
    }


}
