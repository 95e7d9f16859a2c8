/*
 * MongoDB read-model document for an administrator; equals and hashCode also cover the base
 * entry's fields.
 */
package com.yn.channel.query.entry;

import com.yn.channel.admin.api.value.Account;
import com.yn.channel.query.entry.base.BaseEntry;
import com.yn.channel.query.value.AdminShop;
import com.yn.channel.query.vo.AdminRoleVO;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.DBRef;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 管理员
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Document
public class AdminEntry extends BaseEntry {

    @Id
    private String id;

    private String name;

    private String mobile;

    private Account account;

    /**
     * Roles are stored as references to separate role documents and are not embedded here.
     */
    @DBRef
    private Set<RoleEntry> roles;

    /**
     * Embedded values, not references; a Set, so equal entries collapse.
     */
    private Set<AdminShop> roleShops;

    private AdminRoleVO roleItem;

    private String lastLoginToken;
}
