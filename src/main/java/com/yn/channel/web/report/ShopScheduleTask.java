/*
 * Declares a Spring-managed component that defines no fields or methods.
 */
package com.yn.channel.web.report;

import org.springframework.stereotype.Component;

@Component
public class ShopScheduleTask {

}
