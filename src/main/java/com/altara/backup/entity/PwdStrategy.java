/*
 * Password policy kept as one row in table pwdstg. The defaults, minimum length 10 and failure
 * limit 3, are what initDB stores on first run.
 */
package com.altara.backup.entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("pwdstg")
@EqualsAndHashCode
@ToString
public class PwdStrategy {

    @Id
    @Getter
    @Setter
    private int id;

    @Getter
    @Setter
    private int minLength = 10;

    @Getter
    @Setter
    private int failLimit = 3;

}
