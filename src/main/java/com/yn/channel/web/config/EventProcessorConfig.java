/*
 * Builds and starts the event processor that feeds events arriving through a Spring AMQP message
 * source to five injected listener beans. The listeners are wrapped in one
 * SimpleEventHandlerInvoker together with an error handler that only prints failures. A
 * SubscribingEventProcessor named after the application then connects that invoker to the message
 * source.
 */
package com.yn.channel.web.config;

import com.yn.channel.infrastructure.util.SpringUtils;
import com.yn.channel.web.listener.PurchaseTimesRefreshedListener;
import com.yn.channel.web.listener.SupplierBrandListener;
import com.yn.channel.web.listener.SupplierCategoryListener;
import com.yn.channel.web.listener.SupplierShippingListener;
import com.yn.channel.web.listener.SupplierUserListener;

import java.util.ArrayList;
import java.util.List;

import org.axonframework.amqp.eventhandling.spring.SpringAMQPMessageSource;
import org.axonframework.eventhandling.EventListener;
import org.axonframework.eventhandling.EventMessage;
import org.axonframework.eventhandling.EventProcessor;
import org.axonframework.eventhandling.ListenerInvocationErrorHandler;
import org.axonframework.eventhandling.SimpleEventHandlerInvoker;
import org.axonframework.eventhandling.SubscribingEventProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 主要还是为了监听amqp中的事件
 */
@Configuration
public class EventProcessorConfig {

	/**
	 * Spring fills these listener fields before the bean method below runs, so the list built
	 * there holds the injected instances.
	 */
	@Autowired
	SupplierShippingListener supplierShippingListener;

	@Autowired
	PurchaseTimesRefreshedListener purchaseTimesRefreshedListener;

	@Autowired
	SupplierUserListener supplierUserListener;

	@Autowired
	SupplierBrandListener supplierBrandListener;

	@Autowired
	SupplierCategoryListener supplierCategoryListener;

	/** 外部事件处理器 */
	@Bean
	public EventProcessor externalEventProcessor(
			SpringAMQPMessageSource springAMQPMessageSource) {
		List<Object> eventListeners = new ArrayList<>();
		eventListeners.add(this.supplierShippingListener);
		eventListeners.add(this.purchaseTimesRefreshedListener);
		eventListeners.add(this.supplierUserListener);
		eventListeners.add(this.supplierBrandListener);
		eventListeners.add(this.supplierCategoryListener);

		// Prints the stack trace, the event and the failing listener's class to standard output,
		// then returns without rethrowing. A listener failure therefore does not propagate back to
		// the processor.
		ListenerInvocationErrorHandler errorHandler = new ListenerInvocationErrorHandler() {
			@Override
			public void onError(
				Exception exception, EventMessage<?> event, EventListener eventListener) throws Exception {
				exception.printStackTrace();
				System.out.println(event);
				System.out.println(eventListener.getClass().getName());
			}
		};

		SimpleEventHandlerInvoker simpleEventHandlerInvoker = new SimpleEventHandlerInvoker(eventListeners, errorHandler);
		// The processor name is the application name plus a fixed suffix; an application named
		// "channel" would give "channelExternalEventProcessor".
		SubscribingEventProcessor eventProcessor = new SubscribingEventProcessor(SpringUtils.getApplicationName() + "ExternalEventProcessor",
				simpleEventHandlerInvoker, springAMQPMessageSource);
		// Starting inside the bean method means the subscription to the message source begins as
		// soon as Spring creates this bean.
		eventProcessor.start();// start监听来自amqp的事件
		return eventProcessor;
	}
}
