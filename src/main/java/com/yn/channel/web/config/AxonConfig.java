/*
 * Wires Axon into Spring with four things: a command gateway for the MetaDataGateway interface, an
 * event store in MongoDB, correlation providers that carry data from a handled message onto the
 * messages it causes, and a RabbitMQ listener that feeds supplier-side events into Axon. The queue
 * bean and the listener both read amqp.queue, so they point at the same queue.
 */
package com.yn.channel.web.config;

import com.mongodb.MongoClient;
import com.rabbitmq.client.Channel;
import com.yn.channel.infrastructure.gateway.MetaDataGateway;

import org.axonframework.amqp.eventhandling.AMQPMessageConverter;
import org.axonframework.amqp.eventhandling.spring.SpringAMQPMessageSource;
import org.axonframework.commandhandling.CommandBus;
import org.axonframework.commandhandling.gateway.CommandGatewayFactory;
import org.axonframework.eventsourcing.eventstore.EventStorageEngine;
import org.axonframework.messaging.correlation.CorrelationDataProvider;
import org.axonframework.messaging.correlation.MessageOriginProvider;
import org.axonframework.mongo.DefaultMongoTemplate;
import org.axonframework.mongo.eventsourcing.eventstore.MongoEventStorageEngine;
import org.axonframework.mongo.eventsourcing.eventstore.documentperevent.DocumentPerEventStorageStrategy;
import org.axonframework.serialization.Serializer;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Axon 配置: 命令网关、事件存储、元数据传递、来自供应商系统的 amqp 事件
 */
@Configuration
public class AxonConfig {

    @Bean
    public MetaDataGateway metaDataGateway(CommandBus commandBus) {
        // Axon builds a proxy for the interface, and its methods send commands on the given bus.
        return new CommandGatewayFactory(commandBus).createGateway(MetaDataGateway.class);
    }

    /** 聚合的事件存入 MongoDB */
    @Bean
    public EventStorageEngine eventStorageEngine(Serializer serializer, MongoClient mongoClient,
                                                 @Value("${axon.mongo.database}") String database) {
        // Stores one MongoDB document per event, in the database named by axon.mongo.database; the
        // null fills the upcaster argument.
        return new MongoEventStorageEngine(serializer, null,
                new DefaultMongoTemplate(mongoClient, database), new DocumentPerEventStorageStrategy());
    }

    /** 命令的元数据全部带到事件上 */
    @Bean
    public CorrelationDataProvider metaDataCorrelationDataProvider() {
        // Axon adds what a provider returns to each message sent while a message is handled, so a
        // key set on a command also appears on the events it applies.
        return message -> message.getMetaData();
    }

    @Bean
    public CorrelationDataProvider messageOriginProvider() {
        // Adds correlation and trace ids next to the metadata above; both providers apply
        // together.
        return new MessageOriginProvider();
    }

    /** 供应商系统发来事件的队列 */
    @Bean
    public Queue supplierEventQueue(@Value("${amqp.queue}") String queue) {
        // true makes the queue durable, so it survives a broker restart.
        return new Queue(queue, true);
    }

    @Bean
    public SpringAMQPMessageSource springAMQPMessageSource(AMQPMessageConverter messageConverter) {
        // The subclass exists only to put @RabbitListener on onMessage. super turns each AMQP
        // message into an event with the converter and passes it to the processors subscribed to
        // this source.
        return new SpringAMQPMessageSource(messageConverter) {
            @RabbitListener(queues = "${amqp.queue}")
            @Override
            public void onMessage(Message message, Channel channel) {
                super.onMessage(message, channel);
            }
        };
    }
}
