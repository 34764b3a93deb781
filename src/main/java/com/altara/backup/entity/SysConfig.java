/*
 * Single-row system setting in table syscfg, replaced whole by DB.saveSysConfig; the disk warning
 * threshold defaults to 500 MB.
 */
package com.altara.backup.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("syscfg")
@EqualsAndHashCode
@ToString
public class SysConfig {
	@Id
	@Getter
	@Setter
	private int id;

	@Getter
	@Setter
	private int diskWarnMBytes = 500; // 500M

}
