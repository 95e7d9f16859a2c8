/*
 * Role read model stored as a MongoDB document with a name and a set of permissions; equality and
 * hash code use only the id, so the inherited tenant, channel and shop fields never affect
 * comparison.
 */
package com.yn.channel.query.entry;

import com.yn.channel.query.entry.base.BaseEntry;
import com.yn.channel.role.api.value.Permission;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 角色, 以 id 区分
 */
@Data
@EqualsAndHashCode(of = "id", callSuper = false)
@Document
public class RoleEntry extends BaseEntry {

    @Id
    private String id;

    private String name;

    private Set<Permission> permissions;
}
