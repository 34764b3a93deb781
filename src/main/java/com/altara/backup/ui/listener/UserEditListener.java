/*
 * Declares callbacks, each given the affected User, for insert, delete, role-rights and password
 * changes.
 */
package com.altara.backup.ui.listener;

import com.altara.backup.entity.User;

public interface UserEditListener {
	public void userInsert(User user);

	public void userDelete(User user);

	public void userModifyRoleRights(User user);

	public void userModifyPassword(User user);
}
