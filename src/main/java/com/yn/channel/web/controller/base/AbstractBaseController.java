package com.yn.channel.web.controller.base;

/**
 * 抽象控制层基类
 *
 */
public abstract class AbstractBaseController {
}
