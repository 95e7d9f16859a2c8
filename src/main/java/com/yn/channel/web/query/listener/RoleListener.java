/*
 * Writes RoleEntry documents from role events. After a role is updated, it has AdminService
 * refresh, one by one, each admin document that holds that role. Creation prepares the permission
 * set before the event properties are copied onto the entry. On update, the role is saved before
 * any admin is looked up or refreshed.
 */
package com.yn.channel.web.query.listener;

import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.AdminEntry;
import com.yn.channel.query.entry.RoleEntry;
import com.yn.channel.query.repository.RoleEntryRepository;
import com.yn.channel.role.api.event.RoleCreatedEvent;
import com.yn.channel.role.api.event.RoleRemovedEvent;
import com.yn.channel.role.api.event.RoleUpdatedEvent;
import com.yn.channel.web.service.AdminService;

import java.util.HashSet;
import java.util.List;

import org.axonframework.eventhandling.EventHandler;
import org.axonframework.messaging.MetaData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Projects role events into RoleEntry. On update it also refreshes every admin that references the
 * role. Ordered first in its processing group, so that AdminListener reads the role as saved here.
 */
@Order(0)
@Component
public class RoleListener {

	@Autowired
	RoleEntryRepository repository;
	@Autowired
	MongoTemplate mongoTemplate;
	@Autowired
	AdminService adminService;

	@EventHandler
	public void on(RoleCreatedEvent event, MetaData metaData) {
		RoleEntry roleentry = new RoleEntry();
		// A new entry's permission set is replaced with an empty HashSet when it is null or empty,
		// so the addAll below always has a set to fill.
		if (CollectionUtils.isEmpty(roleentry.getPermissions())) {
			roleentry.setPermissions(new HashSet<>());
		}
		if (!CollectionUtils.isEmpty(event.getPermissions())) {
			if (!CollectionUtils.isEmpty(roleentry.getPermissions())) {
				roleentry.getPermissions().removeAll(event.getPermissions());
			}
			// Adds each event permission once, since the entry's permissions are held in a set.
			roleentry.getPermissions().addAll(event.getPermissions());
		}
		BeanUtils.copyProperties(event, roleentry);
		roleentry.applyDataFromMetaData(metaData);
		repository.save(roleentry);
	}

	@EventHandler
	public void on(RoleUpdatedEvent event, MetaData metaData) {
		RoleEntry roleEntry = repository.findOne(event.getId());
		BeanUtils.copyProperties(event, roleEntry);
		repository.save(roleEntry);

		// Finds admins whose embedded roles array has an element with this role id, using the
		// "roles.id" path in MongoDB. If none match, nothing more happens.
		List<AdminEntry> adminList=mongoTemplate.find(new Query(Criteria.where("roles.id").is(roleEntry.getId())),AdminEntry.class);
		adminList.forEach(item->{
			adminService.updateAdminRoleItems(item.getId());
		});
	}

	@EventHandler
	public void on(RoleRemovedEvent event, MetaData metaData) {
		// Only the role document is deleted; admins that still list this role are not refreshed
		// here.
		repository.delete(event.getId());
	}

}
