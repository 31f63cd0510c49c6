/*
 * Groups two lists of Lineup entries, one named substitution and one named injury.
 */
package com.cymevio.taida.entity.data;

import java.util.List;

public class LineupList {
    public List<Lineup> substitution; //阵型
    public List<Lineup> injury;       //关键分析
}
