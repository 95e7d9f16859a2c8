package com.yn.channel.infrastructure.gateway;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.axonframework.commandhandling.CommandCallback;
import org.axonframework.messaging.MetaData;

/**
 * 发送命令的网关,每个命令都带上元数据
 */
public interface MetaDataGateway {

    <C, R> void send(C command, CommandCallback<? super C, R> callback, MetaData metaData);

    <R> R sendAndWait(Object command, MetaData metaData) throws InterruptedException;

    <R> R sendAndWait(Object command, MetaData metaData, long timeout, TimeUnit unit)
            throws InterruptedException, TimeoutException;

    <R> CompletableFuture<R> send(Object command, MetaData metaData);
}
