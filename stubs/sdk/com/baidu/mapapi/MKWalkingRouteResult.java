/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * a walking route search result.
 */
package com.baidu.mapapi;

public class MKWalkingRouteResult {
	private final MKPlanNode mStart;
	private final MKRoutePlan mPlan;

	MKWalkingRouteResult(MKPlanNode start, MKPlanNode end) {
		mStart = start;
		mPlan = new MKRoutePlan(new MKRoute(start.pt, end.pt));
	}

	public MKPlanNode getStart() {
		return mStart;
	}

	public MKRoutePlan getPlan(int index) {
		return mPlan;
	}
}
