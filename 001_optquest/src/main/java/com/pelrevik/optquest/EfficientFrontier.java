package com.pelrevik.optquest;

import java.util.ArrayList;

/**
 * Tracks one best point per frontier index; each point keeps the constraint and requirement bounds
 * that were in force when it was created.
 */
class EfficientFrontier
{
   private OptQuestDefinition m_Definition = null;

   // the list of solutions, their feasibilities, and their binding constraints (if any)
   private class EfficientFrontierPoint
   {
      Solution m_Solution;
      boolean  m_feasible;
      double   m_infeasibilityIndex;
      /**
       * Right-hand sides are captured at creation, so later changes to the definition do not move
       * this point's planes.
       */
      ArrayList<ConBound> conbounds;   // the list of constraints that bound this point, to check if future solutions lie above the plane
      ArrayList<ReqBound> reqbounds;   // the list of requirements that bound this point, to check if future solutions lie above the plane
      
      EfficientFrontierPoint()
      {
         m_Solution = null;
         m_feasible = false;
         m_infeasibilityIndex = 0.0;
         conbounds = new ArrayList<ConBound>();
         reqbounds = new ArrayList<ReqBound>();
      }

      void AddConstraintBound( COptQuestConstraint con )
      {
         // The right-hand side is copied now; the bound stays fixed even if the constraint is
         // changed afterwards.
         ConBound conBound = new ConBound( con, con.GetRHS() );
         conbounds.add( conBound );
      }

      void AddRequirementBound( COptQuestRequirement req )
      {
         ReqBound reqBound = new ReqBound( req, req.GetLowerBound(), req.GetUpperBound() );
         reqbounds.add( reqBound );
      }

      void SetFirstSolution( Solution sol )
      {
         m_Solution = sol;
         try {
        	 // If the feasibility check throws, the point keeps its default of infeasible.
        	 m_feasible = sol.isFeasible();
         } catch( COptQuestException e ) {
        	 // leave the feasibility unchanged
         }
         m_infeasibilityIndex = InfeasibilityIndex( sol );
      }

      /**
       * Replaces this point's solution only when the candidate passes every captured constraint
       * plane and beats the current one. Feasible always beats infeasible, and infeasible never
       * replaces feasible.
       */
      void EfficientFrontierCheck( Solution sol, boolean useInfeasibilityIndex )
      {
         // check that this solution does not lie below any constraint plane
         for( int cb = 0; cb < conbounds.size(); cb++ ) {
            COptQuestConstraint con = conbounds.get( cb ).m_con;
            // One violated constraint plane rejects the candidate outright; requirements are only
            // scored afterwards.
            if( !con.isFeasible( sol, conbounds.get( cb ).m_rhs, false ) ) {
               return;
            }
         }
         // check whether the new solution lies inside all requirement planes
         boolean feasible = true;
         for( int vb = 0; vb < reqbounds.size(); vb++ ) {
            COptQuestRequirement req = reqbounds.get( vb ).m_req;
            // Every requirement is still checked after a failure; only the combined result counts.
            if( !req.isFeasibleForSolution( sol, reqbounds.get( vb ).m_lbound, reqbounds.get( vb ).m_ubound ) ) {
               feasible = false;
            }
         }
         if( m_feasible && !feasible ) {
            // we already have something superior, this must be inferior
            return;
         }
         if( !m_feasible && feasible ) {
            // kick out current infeasible and add this feasible
            m_Solution = sol;
            m_feasible = true;
            m_infeasibilityIndex = 0.0;
            return;
         }
         if( m_feasible && feasible ) {
            // both are feasible: keep the one with the better objective value
            if( sol.isBetterObjectiveValue( m_Solution ) ) {
               m_Solution = sol;
               m_feasible = true;
               m_infeasibilityIndex = 0.0;
               return;
            }
         }
         if( !m_feasible && !feasible ) {
            // insert only this guy if it is more efficient according to the infeasibility index 
        	// or according to the objective function, depending on infeasibility search method
        	if( useInfeasibilityIndex ) {
	            // Lower is better: the index is the sum of percent deviations over the captured
	            // requirements, e.g. 5% plus 10% gives 15.
	            double infeasibilityIndex = InfeasibilityIndex( sol );
	            if( infeasibilityIndex < m_infeasibilityIndex ) {
	               m_Solution = sol;
	               m_feasible = false;
	               m_infeasibilityIndex = infeasibilityIndex;
	               return;
	            }
        	} else {
	            if( sol.isBetterObjectiveValue( m_Solution ) ) {
		               m_Solution = sol;
		               m_feasible = false;
		               // The index is reset to 0 here, so a later switch to index-based ranking
		               // would compare against 0 and never replace this point.
		               m_infeasibilityIndex = 0.0;
	            }
        	}
         }
      }

      /**
       * With no requirements the sum is 0.0, so no infeasible candidate can rank lower.
       */
      double InfeasibilityIndex( Solution sol )
      {
         // return an infeasibility index for relative ranking with the same set of requirements
         double sumPctDev = 0.0;
         for( int vb = 0; vb < reqbounds.size(); vb++ ) {
            COptQuestRequirement theReq = reqbounds.get( vb ).m_req;
            sumPctDev += sol.getPercentDeviation( theReq, reqbounds.get( vb ).m_lbound, reqbounds.get( vb ).m_ubound );
         }
         return sumPctDev;
      }
   };

   // constraint boundary
   private class ConBound
   {
      COptQuestConstraint m_con;
      double m_rhs;
      ConBound( COptQuestConstraint con, double rhs ) { m_con = con; m_rhs = rhs; }
   };

   // requirement boundary
   private class ReqBound
   {
      COptQuestRequirement m_req;
      double m_lbound;
      double m_ubound;
      ReqBound( COptQuestRequirement req, double lbound, double ubound ) { m_req = req; m_lbound = lbound; m_ubound = ubound; }
   };
   
   // the actual solution elements
   private int currentFrontierIndex;
   private ArrayList<EfficientFrontierPoint> m_Points;
   
   EfficientFrontier( OptQuestDefinition def )
   {
      m_Definition = def;
      currentFrontierIndex = 0;
      m_Points = new ArrayList<EfficientFrontierPoint>();
      // Slot 0 starts as null, so the frontier always reports at least one point even before any
      // solution is added.
      m_Points.add( currentFrontierIndex, null );
   }

   int GetNumberOfPoints()
   {
      return m_Points.size();
   }

   /**
    * Replaces the point at the current index; a null solution clears that slot.
    */
   void AddPoint( Solution sol )
   {
      EfficientFrontierPoint point;
      if( sol == null ) {
         m_Points.set( currentFrontierIndex, null );
      } else {
         // create a point bounded by the current constraints and requirements, starting with the solution
         point = new EfficientFrontierPoint();
         for( COptQuestConstraint theConstraint : m_Definition.getConstraints() ) {
            point.AddConstraintBound( theConstraint );
         }
         for( COptQuestRequirement theReq : m_Definition.getRequirements() ) {
            point.AddRequirementBound( theReq );
         }
         // Bounds must be captured before the first solution is set, because the infeasibility
         // index is computed from them.
         point.SetFirstSolution( sol );
         // now put on frontier
         m_Points.set( currentFrontierIndex, point );
      }
   }

   Solution GetPoint( int index )
   {
      // Throws NullPointerException if the slot at this index is still null.
      return m_Points.get( index ).m_Solution;
   }
   
   boolean GetPointFeasibility( int index )
   {
      return m_Points.get( index ).m_feasible;
   }
   
   /**
    * Each candidate is offered to every non-null point; a point may take it.
    */
   void EfficientFrontierCheck( Solution sol )
   {
      for( int p = 0; p < m_Points.size(); p++ ) {
         EfficientFrontierPoint pt = m_Points.get( p );
         if( pt != null ) {
	        pt.EfficientFrontierCheck( sol, m_Definition.isUseInfeasibilityIndex() );
         }
      }
   }
   
   /**
    * The new slot starts as the previous point object itself, shared and not copied, until
    * AddPoint replaces it.
    */
   void IncrementIndex()
   {
	  currentFrontierIndex++;
      m_Points.add( currentFrontierIndex, m_Points.get( currentFrontierIndex - 1 ) );
   }
}
