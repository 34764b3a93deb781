/*
 * Persistent user account, mapped by Nutz DAO to the user table, with Lombok supplying accessors
 * and constructors. userName is marked as the table's name key, so a row can be found by it as
 * well as by its numeric id.
 */
package com.altara.backup.entity;

import com.sun.istack.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("user")
@Data
@RequiredArgsConstructor
@NoArgsConstructor
public class User {
	@Id
	private int id;
	@Name
	@NotNull
	private String userName;
	@NotNull
	private String password;
	@NotNull
	private String role;
	@ColDefine(type = ColType.VARCHAR, width = 200)
	@NotNull
	private String rights;
}
