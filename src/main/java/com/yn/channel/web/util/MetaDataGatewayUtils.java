/*
 * Static pass-through helpers forward a command, together with Axon MetaData, to a
 * MetaDataGateway. Four forms exist: a callback-based send, a blocking sendAndWait with and
 * without a timeout, and a send that returns a CompletableFuture. No checks or conversions happen
 * here; results and exceptions come straight from the gateway.
 */
package com.yn.channel.web.util;

import com.yn.channel.infrastructure.gateway.MetaDataGateway;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.axonframework.commandhandling.CommandCallback;
import org.axonframework.commandhandling.CommandExecutionException;
import org.axonframework.messaging.MetaData;

public class MetaDataGatewayUtils {


    /**
     * The outcome reaches the caller only through the callback, since this method returns nothing.
     */
    public static  <C,R> void  send(MetaDataGateway metaDataGateway, C command, CommandCallback<? super C, R> callback, MetaData metaData){
        metaDataGateway.send(command,callback,metaData);
    }

    /**
     * Blocks until the command finishes. R is not checked, so a wrong result type fails
     * at the caller's assignment.
     */
    public static <R> R sendAndWait(MetaDataGateway metaDataGateway,Object command, MetaData metaData)
            throws CommandExecutionException, InterruptedException {
        return metaDataGateway.sendAndWait(command,metaData);
    }

    /**
     * The bounded form adds TimeoutException for a wait longer than timeout in the given unit.
     */
    public static <R> R sendAndWait(MetaDataGateway metaDataGateway,Object command,MetaData metaData,
                                                long timeout, TimeUnit unit)
            throws CommandExecutionException, InterruptedException, TimeoutException {
        return metaDataGateway.sendAndWait(command,metaData, timeout, unit);
    }

    public static <R> CompletableFuture<R> send(MetaDataGateway metaDataGateway,Object command, MetaData metaData) {
        return metaDataGateway.send(command,metaData);
    }


}
