/*
 * Implements every user-edit callback with an empty body, so a subclass overrides only the events
 * it needs.
 */
package com.altara.backup.ui.listener;

import com.altara.backup.entity.User;

public class UserEditAdapter implements UserEditListener {

	@Override
	public void userInsert(User user) {
	}

	@Override
	public void userDelete(User user) {
	}

	@Override
	public void userModifyRoleRights(User user) {
	}

	@Override
	public void userModifyPassword(User user) {
	}

}
