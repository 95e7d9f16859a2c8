/*
 * Event carrying the user's full data, not just the change. User replaces its whole snapshot with
 * each one, so every handler builds the event from a copy of the current snapshot.
 */
package com.yn.channel.user.api.event;

import com.yn.channel.user.api.value.Address;
import com.yn.channel.user.api.value.Collect;
import com.yn.channel.user.api.value.Invoice;
import com.yn.channel.user.api.value.UserAccount;

import java.util.Set;

import lombok.Data;

/**
 * 用户已更新, 带用户的全部资料
 */
@Data
public class UserUpdatedEvent {

    private String id;

    private String name;

    private String mobile;

    private String headPortrait;

    private UserAccount userAccount;

    private Set<Address> addresses;

    private Set<Invoice> invoices;

    private Set<Collect> collects;

    private Set<String> tags;
}
