/*
 * Turns a collection of test points in a mapped variable space into candidate solutions, which are
 * either new points or further revisits of solutions already in the caches. The constructor reads
 * the objective names to pick which evaluators rank the points, used directly or grouped under an
 * aggregator. generate then expands the points, orders them by each selection mode enabled in
 * META_DEFAULT, and converts them in that order into candidates. Points and solutions are linked
 * in two maps, and pendingCounts, keyed by coordinates, holds the outstanding revisits per
 * location: registerPendingRange raises it, and countRejection lowers it after feeding results
 * back to the evaluators.
 */
package com.pelrevik.optquest.heatmap;

import com.pelrevik.optquest.COptQuestException;
import com.pelrevik.optquest.COptQuestTupleVariable;
import com.pelrevik.optquest.COptQuestWelfordAccumulator;
import com.pelrevik.optquest.CommonUtils;
import com.pelrevik.optquest.SearchMove;
import com.pelrevik.optquest.Solution;
import com.pelrevik.optquest.SolutionGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class HeatmapSampler extends SolutionGenerator {
	
	private boolean enabled = true;
	/**
	 * Parallel to dimensionSizes: entry i is the variable index that receives dimensionSizes[i]
	 * consecutive coordinates of a test point.
	 */
	private final List<Integer> dimensionIndices;
	private final List<Integer> dimensionSizes;
	/**
	 * Sum of dimensionSizes, which is the length of the flat coordinate array; sizes [1, 3] give
	 * 4.
	 */
	private		  int           totalDimensions;
	private final TestPointCollection points;
	private final COptQuestKrigEvaluator[] evaluators;
	/**
	 * Aggregators keyed by the part of an objective name after its backslash; when any exist,
	 * generate ranks points with their aggregated evaluators instead.
	 */
	private Map<String,COptQuestKrigAggregator> aggregators       = new HashMap<String,COptQuestKrigAggregator>(0);
	/**
	 * Evaluators whose orderings set the rank of test points; the constructor fills it with plain
	 * evaluators, and each generate pass rebuilds it from the aggregators when there are any.
	 */
	private List<COptQuestKrigEvaluator>        activeEvaluators  = new ArrayList<COptQuestKrigEvaluator>(0);
	/**
	 * Counts the expansions made in generate's catch-up loop, so each call adds only those still
	 * missing to reach context.bestRank.
	 */
	private       long          evaluationCount				  = 0;
	private       int           minRevisits;
	private       int           maxRevisits;
	private       int           revisitBatchSize;
	private       int           metaFlags;
	/**
	 * Two-way link between a candidate solution and the test point it came from; generate checks
	 * candidatesByPoint to tell a first visit from a revisit, while countRejection and
	 * storeInRepository go from solution to point.
	 */
	private Map<Solution, COptQuestKrigTestPoint> pointsByCandidate   = new HashMap<Solution, COptQuestKrigTestPoint>();
	private Map<COptQuestKrigTestPoint, Solution> candidatesByPoint   = new HashMap<COptQuestKrigTestPoint, Solution>();
	/**
	 * Outstanding revisit count per location, keyed by keyOf so that copies of a solution at the
	 * same coordinates share one entry; a location with a positive count is skipped by generate.
	 */
	private Map<String,Integer>   pendingCounts						  = new HashMap<String,Integer>();
	// selection modes, tried in this order when their META_DEFAULT bit is set
	int[]                         sortModes							  = new int[] {2, 1, 4, 16, 32, 8};
	/**
	 * Milliseconds per candidate in the last generate call that produced any, used to scale the
	 * next batch.
	 */
	private		  double		averageTime							  = 0;
	
	/**
	 * Objectives come in pairs per evaluator: index 2*i holds evaluator i's value and 2*i+1 its
	 * error. Only included objectives count. A plain name makes evaluator i active, a name such as
	 * A\B adds it to the average aggregator for B (created on first use), and a name with more
	 * backslashes disables the sampler.
	 */
	HeatmapSampler(TestPointCollection points, COptQuestKrigEvaluator[] evaluators, List<Integer> dimensionIndices, List<Integer> dimensionSizes, 
				   CommonUtils engine, double threshold) throws COptQuestException {
		super(engine, threshold);
		this.points           = points;
		this.evaluators       = evaluators;
		this.dimensionIndices = dimensionIndices;
		this.dimensionSizes   = dimensionSizes;
		this.totalDimensions  = 0;
		for (int thisDuh : dimensionSizes)
			this.totalDimensions = this.totalDimensions + thisDuh;
		this.minRevisits    	 = context.getRecorder().getMinRange();
		this.maxRevisits     	 = context.getRecorder().getMaxReplications();
		this.revisitBatchSize    = context.getRecorder().getReplicationIncrement();
		// Only bit 1 of this value is read, in registerPendingRange.
		this.metaFlags			 = points.batchSize();
		COptQuestHeatmapObjective gibberish = (COptQuestHeatmapObjective)context.getObjective();
		boolean foundBase		 = false;
		boolean foundAggregates  = false;
		for(int i=0; i< evaluators.length;i++){
			if(!gibberish.isObjectiveIncluded(gibberish.GetObjectiveAt(2*i)))
				continue;
			// The regex matches one literal backslash.
			String[] name = gibberish.GetObjectiveAt(2*i).GetName().split("\\\\");
			switch (name.length)
			{
				case 1 : {
					foundBase = true;
					this.activeEvaluators.add(evaluators[i]);
					break;
				}
				case 2 : {
					if(!this.aggregators.containsKey(name[1]))
						this.aggregators.put(name[1], new COptQuestKrigAverageAggregator(COptQuestKrigAverageAggregator.Type.PCA));
					this.aggregators.get(name[1]).addEvaluator(evaluators[i]);
					foundAggregates = true;
					break;
				}
				default:{
					this.enabled = false;
				}
			}
		}
		// The sampler stays enabled only when exactly one kind was found: plain evaluators alone
		// or aggregated ones alone.
		if(foundBase == foundAggregates)
			enabled=false;//that is, either way, the sampler should be disabled.
	}

	@Override
	protected boolean hasMoreCandidates() {
		if (!(enabled && points != null && evaluators != null))
			return false;
		for (int i=0; i<evaluators.length; i++)
			if (evaluators[i] == null)
				return false;
		return true;
	}

	@Override
	public void generate() throws COptQuestException {
		if (!hasMoreCandidates()) {
			context.updateStatus(13);
			return;
		}
		int    candidates = 1;
		// With the batch bit set the batch holds at least one candidate, even when the iteration
		// count is zero.
		int    batchSize  = Math.max(1, context.getIterationCount());
		
		if ((context.parameters.META_DEFAULT & 0x20000000) != 0) {
			candidates = batchSize;
			// scale the batch by how long generating a candidate took relative to an evaluation
			if ((context.parameters.META_DEFAULT & 0x10000000) != 0) {
				if (candidates > 1 && averageTime > 0. && context.getSolutionCache().countAccepted()> 0) {
					COptQuestWelfordAccumulator acc = new COptQuestWelfordAccumulator();
					for (int i=0; i<context.getSolutionCache().countAccepted(); i++) {
						Solution bubba = context.getSolutionCache().getSolutionAt(i);
						if (bubba.isEvaluated()) {
							acc.update(bubba.getElapsedTime());
						}
					}
					double thisTime = acc.getMean();
					// Example: batch 4, averageTime 200 and a mean elapsed time of 100 give
					// ceil(2*4) = 8; a ratio below one leaves the batch at 4 because of the max.
					candidates = Math.max(candidates, (int)Math.ceil(averageTime / thisTime * (double)batchSize));
				}
			}
		}
		try {
			double timeStamp = System.currentTimeMillis();
			COptQuestHeatmapObjective gibberish = (COptQuestHeatmapObjective)context.getObjective();
			// Catch-up: brings the number of expansions made so far up to context.bestRank before
			// this call's own expansion.
			while (evaluationCount < context.bestRank) {
				points.expand();
				evaluationCount++;
			}
			List<Solution> result = new ArrayList();
			List<Integer> minR = new ArrayList();
			List<Integer> maxR = new ArrayList();
			// The body runs at most once per call, so each call expands exactly once beyond the
			// catch-up.
			for (int expansions=0; result.size()<candidates && expansions < 1; expansions++) {
				points.expand();
				Iterator<COptQuestKrigTestPoint> resetIt = points.iterator();
				while (resetIt.hasNext()) {
					// Ranks are cleared once per pass and then summed over every mode and
					// evaluator below.
					resetIt.next().setRank(0);
				}
				// Aggregated evaluators are fetched anew each pass and replace whatever the list
				// held.
				if(this.aggregators.size() > 0){
					this.activeEvaluators = new ArrayList(this.aggregators.size());
					for(COptQuestKrigAggregator aggregator: this.aggregators.values()){
						this.activeEvaluators.add(aggregator.getAggregatedEvaluator());
					}
				}
				for (int t : sortModes) {
					if ((context.parameters.META_DEFAULT & t) != 0) {
						// Mode 2 takes the points in their current order without evaluating or
						// reordering them.
						if (t != 2) {
							for (int i=0; i<this.activeEvaluators.size(); i++) {
								Iterator<COptQuestKrigTestPoint> evalIt = points.iterator();
								while (evalIt.hasNext()) {
									this.activeEvaluators.get(i).evaluate(evalIt.next());
								}
								// Without the batch bit the points are sorted deterministically;
								// with it they are shuffled using the per-mode weights below.
								if ((context.parameters.META_DEFAULT & 0x20000000) == 0) {
									final int mode = t;
									points.sort(new Comparator() {
										// Mode 4 puts small |y|/(1+relErr) first, 8 puts large
										// |gradient|*(1+relErr) first, 16 small y*(1+relErr) and
										// 32 large. Ties, and mode 1, fall through to larger
										// relErr first, then fewer revisits, then larger err. In
										// mode 16, y=2 with relErr 0.5 scores 3 and comes before
										// y=4 with relErr 0, which scores 4.
										public int compareMode(COptQuestKrigTestPoint lhs, COptQuestKrigTestPoint rhs) {
											int result = 0;
											if (mode == 4) {
												result = Double.compare(Math.abs(lhs.getY() / (1. + lhs.getRelErr())), Math.abs(rhs.getY() / (1. + rhs.getRelErr())));
												if (result != 0)
													return result;  
											}
											else
												if (mode == 8) {
													result = Double.compare(Math.abs(lhs.getGradient() * (1. + lhs.getRelErr())), Math.abs(rhs.getGradient() * (1. + rhs.getRelErr())));
													if (result != 0)
														return -result;
												}
												else
													if (mode == 16) {
														result = Double.compare(lhs.getY() * (1. + lhs.getRelErr()), rhs.getY() * (1. + rhs.getRelErr()));
														if (result != 0)
															return result;
													}
													else
														if (mode == 32) {
															result = Double.compare(lhs.getY() * (1. + lhs.getRelErr()), rhs.getY() * (1. + rhs.getRelErr()));
															if (result != 0)
																return -result;
														}
											result = Double.compare(lhs.getRelErr(), rhs.getRelErr());
											if (result != 0)
												return -result;
											result = (int)Integer.compare(((int)lhs.getRevisits()), ((int)rhs.getRevisits()));
											if (result != 0)
												return result;
											result = (int)Double.compare(lhs.getErr(), rhs.getErr());
											if (result != 0)
												return -result;
											return 0;
										}
										@Override
										public int compare(Object lhs, Object rhs) {
											return compareMode((COptQuestKrigTestPoint)lhs, (COptQuestKrigTestPoint)rhs);
										}
									});
								}
								else {
									final int mode = t;
									points.weightedShuffle(new Function() {
										// Weight per mode: 4 gives the reciprocal of |y + 1e-6|,
										// so y = 0 yields 1e6 rather than infinity; 8 gives
										// |gradient|; 16 gives -y; 32 gives y; any other mode,
										// such as 1, gives relErr squared.
										public Double weigh(COptQuestKrigTestPoint testPoint) {
											if (mode == 4)
												return 1. / Math.abs(testPoint.getY() + 1e-6);
											else
												if (mode == 8)
													return Math.abs(testPoint.getGradient());
												else
													if (mode == 16)
														return -testPoint.getY();
													else
														if (mode == 32)
															return testPoint.getY();
											return testPoint.getRelErr() * testPoint.getRelErr();
										}
										@Override
										public Object apply(Object testPoint) {
											return weigh((COptQuestKrigTestPoint)testPoint);
										}
									});
								}
								// With several evaluators, each ordering adds the point's 1-based
								// position to its rank; rank+++x parses as (rank++) + x. A point
								// placed 1st by one evaluator and 3rd by another ends with rank 4.
								if(activeEvaluators.size() > 1){
									int rank=1;
									Iterator<COptQuestKrigTestPoint> rankIt = points.iterator();
									while (rankIt.hasNext()) {
										COptQuestKrigTestPoint testPoint = rankIt.next();
										testPoint.setRank(rank+++testPoint.getRank());
									}
								}
							}
							// Final order with several evaluators: lowest summed rank first, with
							// fewer revisits breaking ties.
							if(activeEvaluators.size() > 1){
								points.sort(new Comparator() {
									public int compareRank(COptQuestKrigTestPoint lhs, COptQuestKrigTestPoint rhs) {
										int result = (int)Integer.compare(lhs.getRank(), rhs.getRank());
										if (result != 0)
											return result;
										result = (int)Integer.compare(((int)lhs.getRevisits()), ((int)rhs.getRevisits()));
										if (result != 0)
											return result;
										return 0;
									}
									@Override
									public int compare(Object lhs, Object rhs) {
										return compareRank((COptQuestKrigTestPoint)lhs, (COptQuestKrigTestPoint)rhs);
									}
								});
							}
						}
						Iterator<COptQuestKrigTestPoint> it = points.iterator();
						// Takes points in the chosen order until the batch is full; every point
						// examined is removed from the collection, whether or not it yields a
						// candidate.
						while (result.size() < candidates && it.hasNext()) {
							Solution batchLocator = null;
							int minRevisit = 0;
							int maxRevisit = 0;
							while (batchLocator == null && it.hasNext()) {
								COptQuestKrigTestPoint bubba = it.next();
								if (!bubba.isRejected()) {
									// A point with no linked solution is a first visit, unless an
									// equal solution already sits in a cache.
									Solution excuse = candidatesByPoint.get(bubba);
									if (excuse == null) {
										Solution f = buildCandidate(bubba.getX());
										excuse = findInCaches(f);
										if (excuse == null) {
											// A new point has its revisit count raised to
											// minRevisits and gets the range 1..minRevisits, the
											// same range registerInitial uses.
											while (bubba.getRevisits() < minRevisits)
												bubba.addRevisit();
											for (int i=0; i<evaluators.length; i++) {
												evaluators[i].evaluate(bubba);
												f.setObjectiveValue(gibberish.GetObjectiveAt(2*i), bubba.getY());
												f.setObjectiveValue(gibberish.GetObjectiveAt(2*i+1), bubba.getErr());
											}
											storeSolution(f);
											pointsByCandidate.put(f, bubba);
											candidatesByPoint.put(bubba, f);
											batchLocator = f;
											minRevisit = 1;
											maxRevisit = minRevisits;
										}
										else if (excuse.isInvalid()) {
											this.storeInRepository(excuse);
										}
										else {
											Integer pend = pendingCounts.get(keyOf(excuse));
											// A location with revisits pending is skipped until
											// countRejection brings its count back to zero.
											if (pend == null || pend == 0) {
												// The number of matching solutions already seen sets
												// the revisit count; at maxRevisits or more the
												// point is rejected.
												int k = countMatches(excuse);
												if (k >= maxRevisits)
													bubba.reject();
												else {
													while (bubba.getRevisits() < k) {
														bubba.addRevisit();
													}
													Solution g = new Solution(context, excuse);
													pointsByCandidate.put(g, bubba);
													candidatesByPoint.put(bubba, g);
													g.setTieBreakRank(excuse.getTieBreakRank());
													g.setSequenceNumber(bubba.getRevisits() + 1);
													int revisitFirst = g.getSequenceNumber();
													// The revisit range starts after the revisits
													// already done and covers revisitBatchSize of them,
													// capped at maxRevisits. With 3 done, batch 2 and
													// maximum 10 the range is 4..5; with 9 done and
													// batch 5 it is 10..10.
													int revisitLast = Math.min(revisitFirst + this.revisitBatchSize - 1, maxRevisits);
													for (int i=revisitFirst; i<=revisitLast; i++) {
														bubba.addRevisit();
													}
													for (int i=0; i<evaluators.length; i++) {
														evaluators[i].evaluate(bubba);
														g.setObjectiveValue(gibberish.GetObjectiveAt(2*i), bubba.getY());
														g.setObjectiveValue(gibberish.GetObjectiveAt(2*i+1), bubba.getErr());
													}
													context.getSuggestedSolutions().add(g);
													pointsByCandidate.put(g, bubba);
													candidatesByPoint.put(bubba, g);
													batchLocator = g;
													minRevisit = revisitFirst;
													maxRevisit = revisitLast;
												}
											}
										}
									}
									else {
										// Same revisit logic for a point already linked to a
										// solution, using the point's own revisit count in place
										// of countMatches.
										Integer pend = pendingCounts.get(keyOf(excuse));
										if ((pend == null || pend == 0) && bubba.getRevisits() >= maxRevisits)
											bubba.reject();
										else if (pend == null || pend == 0) {
											Solution g = new Solution(context, excuse);
											pointsByCandidate.put(g, bubba);
											candidatesByPoint.put(bubba, g);
											g.setTieBreakRank(excuse.getTieBreakRank());
											g.setSequenceNumber(bubba.getRevisits() + 1);
											int revisitFirst = g.getSequenceNumber();
											int revisitLast = Math.min(revisitFirst + this.revisitBatchSize - 1, maxRevisits);
											for (int i=revisitFirst; i<=revisitLast; i++) {
												bubba.addRevisit();
											}
											for (int i=0; i<evaluators.length; i++) {
												evaluators[i].evaluate(bubba);
												g.setObjectiveValue(gibberish.GetObjectiveAt(2*i), bubba.getY());
												g.setObjectiveValue(gibberish.GetObjectiveAt(2*i+1), bubba.getErr());
											}
											context.getSuggestedSolutions().add(g);
											batchLocator = g;
											minRevisit = revisitFirst;
											maxRevisit = revisitLast;
										}
									}
								}
								it.remove();
							}
							if (batchLocator != null) {
								result.add(batchLocator);
								minR.add(minRevisit);
								maxR.add(maxRevisit);
							}
						}
					}
				}
			}
			if (!result.isEmpty()) {
				for (int i=0; i<result.size(); i++) {
					Solution g = result.get(i);
					registerPendingRange(g, minR.get(i), maxR.get(i));
				}
				averageTime = (System.currentTimeMillis() - timeStamp) / result.size();
			}
			else {
				enabled = false;
				context.updateStatus(13);
			}
			// Evaluators are updated after every call that does not throw, including one that
			// found nothing.
			for (int i=0; i<evaluators.length; i++)
				evaluators[i].update();
		}
		catch(COptQuestException ouch) {
			enabled = false;
		}
	}
	
	/**
	 * Maps a flat coordinate array onto variables. A size-1 entry copies one coordinate; a larger
	 * entry for a tuple variable takes the next n coordinates and stores the tuple's index. With
	 * indices [0, 3], sizes [1, 2] and x = [a, b, c], variable 0 gets a and variable 3 gets the
	 * index of tuple [b, c].
	 */
	private Solution buildCandidate(double[] x) throws COptQuestException {
		Solution f = new Solution(context);
		f.setTag(new SearchMove(67));
		int cursor = 0;
		for (int i=0; i<dimensionIndices.size(); i++) {
			int k = dimensionIndices.get(i);
			int n = dimensionSizes.get(i);
			if (n == 1) {
				f.setValueAt(k, x[cursor++]);
			}
			else {
				Object thisDuh = context.getVariables().get(k);
				if (thisDuh instanceof COptQuestTupleVariable) {
					COptQuestTupleVariable tupleVariable = (COptQuestTupleVariable)thisDuh;
					double[] theseDuh = new double[n];
					for (int j=0; j<n; j++) {
						theseDuh[j] = x[cursor++];
					}
					f.setValueAt(k, tupleVariable.getTupleIndex(theseDuh));
				}
			}
		}
		this.prepareCandidate(f);
		return f;
	}
	
	/**
	 * Inverse of buildCandidate: reads each variable back into the flat array, expanding a tuple
	 * index into its n values through getTupleValue.
	 */
	private double[] extractValues(Solution f) {
		int cursor = 0;
		double[] x = new double[totalDimensions];
		for (int i=0; i<dimensionIndices.size(); i++) {
			int k = dimensionIndices.get(i);
			int n = dimensionSizes.get(i);
			if (n == 1) {
				x[cursor++] = f.getValueAt(k);
			}
			else {
				Object duh = context.getVariables().get(k);
				if (duh instanceof COptQuestTupleVariable) {
					COptQuestTupleVariable tupleVariable = (COptQuestTupleVariable)duh;
					double[] theseDuh = tupleVariable.getTupleValue(f.getValueAt(k));
					for (int j=0; j<n; j++)
						x[cursor++] = theseDuh[j];
				}
			}
		}
		return x;
	}

	private COptQuestKrigTestPoint newTestPoint(Solution f) {
		double[] x = extractValues(f);
		return new COptQuestKrigTestPoint(x);
	}
	
	/**
	 * Text of the coordinates, such as [0.5, 2.0], so that solutions at the same point share one
	 * pendingCounts entry.
	 */
	private String keyOf(Solution f) {
		double[] x = extractValues(f);
		return Arrays.toString(x);
	}
	
	/**
	 * A first visit covers revisits 1..minRevisits, so minRevisits 3 adds 3 to the pending count.
	 */
	private void registerInitial(Solution f) {
		registerPendingRange(f, 1, minRevisits);
	}
	
	private void registerPendingRevisit(Solution f, int seq) {
		registerPendingRange(f, seq, seq);
	}
	
	/**
	 * When bit 1 of metaFlags is set, each evaluator gets a placeholder control point, with y and
	 * error 0, for every revisit number in the range. The pending count then grows by the size of
	 * the range, so 4..5 adds 2.
	 */
	private void registerPendingRange(Solution f, int minRevisit, int maxRevisit) {
		if ((metaFlags & 1) != 0) {
			COptQuestKrigTestPoint testPoint = newTestPoint(f);
			for (int i=0; i<evaluators.length; i++) {
				for (int w=minRevisit; w<=maxRevisit; w++) {
					evaluators[i].addUnevaluated(new COptQuestKrigControlPoint(testPoint.getX(), 0., 0., w));				
				}
			}
		}
		Integer tt = pendingCounts.get(keyOf(f));
		if (tt == null)
			tt = 0;
		Integer totalW = tt+(maxRevisit-minRevisit+1);
		pendingCounts.put(keyOf(f), totalW);
	}
	
	/**
	 * Feeds a finished solution back. It relinks the solution's point to it, and gives each
	 * evaluator a control point built from the solution's value and error at its sequence number.
	 * If either of those is not finite, it removes the control point at those coordinates instead.
	 * Finally it lowers the location's pending count by one. A COptQuestException is caught and
	 * ignored.
	 */
	public void countRejection(Solution f) {
		try {
            COptQuestKrigTestPoint testPoint = pointsByCandidate.get(f);
			if (testPoint != null)
				candidatesByPoint.put(testPoint, f);

            double[] x = extractValues(f);
			COptQuestHeatmapObjective gibberish = (COptQuestHeatmapObjective)context.getObjective();
			for (int i=0; i<evaluators.length; i++) {
				double y = f.getObjectiveValueOf(gibberish.GetObjectiveAt(2*i));
				double errFactor = f.getObjectiveValueOf(gibberish.GetObjectiveAt(2*i+1));
				if (Double.isFinite(y) && Double.isFinite(errFactor))
					evaluators[i].add(new COptQuestKrigControlPoint(x, y, errFactor, f.getSequenceNumber()));
				else	
					evaluators[i].remove(new COptQuestKrigControlPoint(x));
			}
			Integer checkThis = pendingCounts.get(keyOf(f));
			if (checkThis == null)
				System.out.println("DEBUG!!  We should never see this!");
			checkThis = checkThis - 1;
			if (checkThis < 0)
				System.out.println("DEBUG!!  Another thing we should never see!");
			pendingCounts.put(keyOf(f), checkThis);
		}
		catch(COptQuestException ouch)	{ }
	}
	
	/**
	 * Rejects the linked point, if there is one, and removes the control points at the solution's
	 * coordinates from every evaluator.
	 */
	public void storeInRepository(Solution f) {
		COptQuestKrigTestPoint testPoint = pointsByCandidate.get(f);
		if (testPoint != null)
			testPoint.reject();
		double[] x = extractValues(f);
		for (int i=0; i<evaluators.length; i++) {
			evaluators[i].remove(new COptQuestKrigControlPoint(x));
		}
	}
	
	/**
	 * Adds pending counts for every suggested solution: a positive sequence number counts as one
	 * pending revisit, otherwise the initial 1..minRevisits range applies. The counts are added to
	 * any existing ones rather than replacing them.
	 */
	public void restoreCandidates() {
		for (int i=0; i<context.getSuggestedSolutions().size(); i++) {
			Solution f = context.getSuggestedSolutions().getSolution(i);
			if (f.getSequenceNumber() > 0)
				registerPendingRevisit(f, f.getSequenceNumber());
			else
				registerInitial(f);
		}
	}

}
