/*
 * One row per database name in table canbakdb; DB.saveCanBakDBs replaces the whole list in one
 * transaction.
 */
package com.altara.backup.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("canbakdb")
@EqualsAndHashCode
@ToString
public class CanBakDB {
    @Getter
    @Name
    @Setter
    private String dbname;

    public CanBakDB(String dbname) {
        this.dbname = dbname;
    }

    public CanBakDB() {
    }

}
