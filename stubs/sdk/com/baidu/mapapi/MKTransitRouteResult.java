/*
 * Stand-in for the Baidu map SDK (v1.x, package com.baidu.mapapi), which cannot be had here:
 * a transit route search result.
 */
package com.baidu.mapapi;

public class MKTransitRouteResult {
	private final MKPlanNode mStart;
	private final MKTransitRoutePlan mPlan;

	MKTransitRouteResult(MKPlanNode start, MKPlanNode end) {
		mStart = start;
		mPlan = new MKTransitRoutePlan(start.pt, end.pt);
	}

	public MKPlanNode getStart() {
		return mStart;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return mPlan;
	}
}
