/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * a driving route search result.
 */
package com.baidu.mapapi;

public class MKDrivingRouteResult {
	private final MKPlanNode mStart;
	private final MKRoutePlan mPlan;

	MKDrivingRouteResult(MKPlanNode start, MKPlanNode end) {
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
