import com.alibaba.fastjson.JSON;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.axonframework.amqp.eventhandling.AMQPMessage;
import org.axonframework.amqp.eventhandling.DefaultAMQPMessageConverter;
import org.axonframework.eventhandling.GenericEventMessage;
import org.axonframework.serialization.xml.XStreamSerializer;

/**
 * Stand-in for the supplier system's event publisher: publishes one supplier event
 * (com.yn.supplier.external.api.event.NAME, its fields given as JSON) to the service's queue on
 * RabbitMQ at 127.0.0.1, serialized as the service reads it (Axon's AMQP message over XStream).
 * Run it with stubs/supplier/publish.sh NAME JSON [QUEUE].
 */
public class SupplierEventPublisher {

    public static void main(String[] args) throws Exception {
        Object event = JSON.parseObject(args[1], Class.forName("com.yn.supplier.external.api.event." + args[0]));
        String queue = args.length > 2 ? args[2] : "channel.supplier.events";
        AMQPMessage message = new DefaultAMQPMessageConverter(new XStreamSerializer())
                .createAMQPMessage(GenericEventMessage.asEventMessage(event));
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        Connection connection = factory.newConnection();
        try {
            Channel channel = connection.createChannel();
            channel.basicPublish("", queue, message.getProperties(), message.getBody());
        } finally {
            connection.close();
        }
        System.out.println("published " + args[0] + " to " + queue + ": " + JSON.toJSONString(event));
    }
}
