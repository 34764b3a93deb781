/*
 * Database login kept as a single row in table dbcfg, which DB.saveDbConfig replaces whole by
 * clearing before inserting.
 */
package com.altara.backup.entity;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("dbcfg")
@EqualsAndHashCode
@ToString
public class DbConfig implements Serializable {
	@Id
	@Getter
	@Setter
	private int id;

	@Getter
	@Setter
	private String dbUser;

	@Getter
	@Setter
	private String dbPassword;

}
