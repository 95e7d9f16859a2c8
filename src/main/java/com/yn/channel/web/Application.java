/*
 * Starts the Spring Boot service, scanning every com.yn.channel package for components and
 * building the MongoDB repositories from com.yn.channel.query.repository.
 */
package com.yn.channel.web;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * 渠道服务启动类
 */
@SpringBootApplication(scanBasePackages = "com.yn.channel")
@EnableMongoRepositories("com.yn.channel.query.repository")
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
