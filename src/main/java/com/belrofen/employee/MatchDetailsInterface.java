/*
 * Callback that receives a loaded match list and whether it is the upcoming list.
 */
package com.belrofen.employee;

import com.belrofen.employee.pojo.GameInfo;

import java.util.ArrayList;

public interface MatchDetailsInterface {
	void matchDetailsTaskFinished(ArrayList<GameInfo> matchList , boolean forUpComing);
}
