/*
 * Declares how an admin's role view is built: from an admin id, from role ids plus a channel id,
 * or from loaded role entries. It also declares how that view is refreshed for one admin or for
 * many.
 */
package com.yn.channel.web.service;

import com.yn.channel.query.entry.RoleEntry;
import com.yn.channel.query.vo.AdminRoleVO;

import java.util.List;
import java.util.Set;

public interface AdminService {
    AdminRoleVO getAdminRoleItems(String adminId);

    AdminRoleVO getAdminRoleItemsByRoleIds(Set<String> roles,String channelId);

    AdminRoleVO getAdminRoleItems(Set<RoleEntry> roles);

    void updateAdminRoleItems(String adminId);

    void updateAdminRoleItems(List<String> adminIds);
}
