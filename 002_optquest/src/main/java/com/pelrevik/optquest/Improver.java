package com.pelrevik.optquest;

import java.text.DateFormat;
import java.util.Date;

class Improver extends SearchBase
{

Improver( ProblemDefinition definition, double time ) { super(definition,time); }

// parameters for Regression
int startIndex;
int sampleCount;
int solutionLimit;

// working space to store non-Or-Gate valued variables to perform regression analysis
private int varCount;
private double matrix[][];
private double rhs[];
private double work[];
private double solution[];
private VariableIterator regressors;
private VariableIterator candidates;

// working space to detect Or-Gate values
private VariableIterator orVariables;
private LevelTracker[] orLevels;

{
    startIndex = 0;
    sampleCount = 0;
    solutionLimit = 0;
    regressors = createIterator();
    candidates = createIterator();
    orVariables = new VariableIterator(m_Definition,4);
}

 // Returns true if Regression should be done at this point in the search.
 boolean shouldRegress()
    {
    if ( !m_Definition.searchParameters.bREGRESSIONANALYSIS ) return false;
    if ( m_Definition.hasPermutations() )           return false;
    if ( m_Definition.suspendRegression )             return false;

    // the number of solutions used for the fit is proportional to the number of regression variables.
    solutionLimit = (int) (regressors.size()*m_Definition.searchParameters.REGRESSION_MULT);
    if ( regressors.size() > m_Definition.searchParameters.REGRESSION_NUMSOLUTIONS ) return false;

    if ( m_Definition.currentIteration > m_Definition.lastRegressionIteration+solutionLimit ) return true;
    return false;
}


 private boolean verbose = false;

@Override
void generate() throws COptQuestException {
     if ( !shouldRegress() ) return;

     if (verbose) {
     System.out.println("REGRESSION at "+m_Definition.currentIteration +"(" + regressors.size()
             + ") ******************************************************************************************************");
     }

    // the model is fitted over the most recent solutionLimit stored solutions.
    startIndex = 0;
    sampleCount =  m_Definition.distanceMapper.getCount();
    // For example, 50 stored solutions and a limit of 20 give startIndex 30, which fills matrix
    // rows 1 to 20.
    if ( sampleCount > solutionLimit ) startIndex=sampleCount-solutionLimit;
    // Returning here leaves lastRegressionIteration unchanged, so the check is repeated on the
    // next call.
    if ( sampleCount<2 ) return;

    if (verbose) {
        DateFormat df = DateFormat.getInstance();
        Date date = new Date();
        date.setTime( System.currentTimeMillis() );
        System.out.println (df.format(date));
    System.out.println("REGRESSION at "+m_Definition.currentIteration +"(Vars:" + regressors.size()
            + ",Sols="+ solutionLimit +
            ") ******************************************************************************************************");
    }


    if ( !fitModel(0) ) {
        // mark time so this effort won't be repeated.
        m_Definition.lastRegressionIteration = m_Definition.currentIteration;
        return;}

    // the model returns a solution which needs to be added.
    Solution sol = new Solution(m_Definition);
    if ( m_Definition.solutionMapper == null )
        {
        // The mapper is created on first use and kept in the definition for later calls.
        m_Definition.solutionMapper = new BaseSolver(m_Definition,"SolutionMapper");
        m_Definition.solutionMapper.initialize();
        }
    // make sure the Or Variables are set, note that fitModel does not set the Or-Values.
    // assign the most frequent value of each Or variable to the solution.
    if (orVariables.size()>0) {
        OrVariable or = null;orVariables.reset();
        while( orVariables.hasNext() ) {
            // orLevels holds the counts from the fitModel call just made, since fitModel rebuilds
            // the trackers each time.
            or = (OrVariable) orVariables.next(); sol.setValue(or,orLevels[orVariables.getPosition()].mostFrequentLevel());}
    }
    // assign default values to the design variables
    if (m_Definition.hasDesignVariables()) assignDefaultDesignValues(sol);

    if (verbose) {
        DateFormat df = DateFormat.getInstance();
        Date date = new Date();
        date.setTime( System.currentTimeMillis() );
        System.out.println (df.format(date));

        for (int i = 1; i < solution.length; i++) System.out.print(""+solution[i] +",");
        System.out.println();
    }

    // solution holds the intercept at index 0 and then one coefficient per regressor, in
    // regressors iteration order.
    if ( m_Definition.solutionMapper.mapSolution(sol,solution) )
        {
        boolean added = tryWithListener(sol,new BitBuffer(23));
        if (m_debug) {SolutionLogger.printLine("\nReqression added the following solution"); SolutionLogger.printSolution(sol); }

            if (verbose) {
                System.out.println("Solution " + added);
                for (int i = 0; i < m_Definition.variables.size(); i++) System.out.print(""+sol.getValueAt(i) +",");
                System.out.println();

        }
        }
    else
        {if (m_debug) {SolutionLogger.printLine("\nSolutionMapper could not find feasible solution for the following solution from regression."); SolutionLogger.printSolution(sol);}}

    // mark time so this effort won't be repeated.
    m_Definition.lastRegressionIteration = m_Definition.currentIteration;
}


// fits a least-squares model over the stored solutions from startIndex to sampleCount;
// returns false if one of those solutions cannot be used.
 boolean fitModel(int responseIndex)  throws  COptQuestException
    {

    Solution sol = null;
    COptQuestVariable dv = null;

        varCount = regressors.size() + 1; // account for intercept term.
        // All working arrays are 1-based: row 0 and column 0 are never used, and column 1 holds
        // the constant 1.0 for the intercept.
        matrix = new double[sampleCount-startIndex+1][];

        for ( int i = 0; i < sampleCount-startIndex+1; i++ )
            {
            matrix[i] = new double[varCount+1];
            }

        // initialize the Or-Variable trackers
        solution = new double [varCount];
        int orCount = orVariables.size();
        if (orCount>0) {
            orLevels = new LevelTracker[orCount];
            OrVariable var = null; orVariables.reset();
            while( orVariables.hasNext() ) {
            var = (OrVariable) orVariables.next();
            orLevels[orVariables.getPosition()] = new LevelTracker(var);
            }
        }


// initialize the rhs vector
        rhs = new double[sampleCount-startIndex + 1];
// initialize columns 1 to varCount
        for (int s = startIndex; s < sampleCount; s++ ) {
            matrix[s-startIndex+1][1] = 1.0;
            regressors.reset();
            for (int var = 2; var <= varCount; var++ ) {// start at 2, because column 1 is the intercept.
                dv = regressors.next();
                sol = m_Definition.distanceMapper.getSolution(s);
                matrix[s-startIndex+1][var] = sol.getValue(dv);
            }
            rhs[s-startIndex+1] = sol.getObjective();
            // read orvalues as readings on the levels to them
            if (orCount>0) {
                OrVariable var = null; orVariables.reset();
                while( orVariables.hasNext() ) {
                     var = (OrVariable) orVariables.next();
                     orLevels[orVariables.getPosition()].recordLevel(sol.getValue(var));
                }
                // if this solution does not belong, we do not use it and make no prediction
                if ( !sol.isFeasible() ) {return false;}
                if ( !sol.isValid() ) throw new COptQuestException(-10000,"OQRegression() Solution is not valid.");
            }
        }


        double vector[] = new double[varCount+2]; // singular values, index 0 is left unused
        work = new double[varCount+2]; // working vector receiving the coefficients
        double[][] v = new double[varCount+1][]; for (int row = 0; row < varCount + 1; row++) v[row] = new double[varCount+1];

        decompose(sampleCount-startIndex,vector,v);

        double wmax = 0.0;
        double wmin;
        // singular values smaller than wmin are zeroed so that backsubstitution ignores them.
        for (int j = 1; j <= varCount+1; j++) if (vector[j]>wmax) wmax = vector[j];
        // For example, a largest singular value of 200 gives a cutoff of 0.002. Directions below
        // it get zero weight instead of being divided by a near-zero value.
        wmin = 0.00001*wmax;
        for (int j = 1; j <= varCount+1; j++) if (vector[j]<wmin) vector[j] = 0.0;

        // the coefficients end up in the "work" array, intercept first, then one term for each regressor.
        backSubstitute(vector,v,sampleCount-startIndex,rhs,work);

        // work is 1-based and solution is 0-based. With varCount 3, work[1..3] goes to
        // solution[0..2].
        solution[0] = work[1];
        for (int i = 1; i < varCount; i++ )
            solution[i] = work[i+1];
        return true;
    }


private double copySign(double a, double b) {
    // Gives |a| with the sign of b. A b of zero counts as positive.
    if (b>= 0.0) return Math.abs(a);
    return -Math.abs(a);
}

// Solves the least-squares system by backsubstitution through the decomposition:
// the result is v * diag(1/vector) * transpose(matrix) * rhs, written to wrk.
void backSubstitute( double vector[], double[][] v, int maxCount, double rhs[], double[] wrk )
{
    double sum;
    double[] tmp = new double[varCount+1];


    for ( int j = 1; j <= varCount; j++ )
    {
    sum=0.0;
    // A zeroed singular value contributes 0 rather than a division by zero, which gives the
    // pseudo-inverse solution.
    if (vector[j]!=0.0) {
    for (int i = 1; i <= maxCount; i++ )  sum += matrix[i][j]*rhs[i];
    sum/=vector[j];
    }
    tmp[j]=sum;
    }
    for (int j=1;j<=varCount;j++) {
    sum=0.0;
    for (int jj=1;jj<=varCount;jj++)  sum += v[j][jj]*tmp[jj];
    wrk[j]=sum;
    }
}

// Singular value decomposition of matrix[1..n][1..varCount]: matrix is replaced by U,
// the singular values go to vector and the right singular vectors to v.
 void decompose(int n,  double vector[], double[][] v)
{
double c,f,g,h,s,x,y,z;
double norm,scale;

    double vect[] = new double[varCount+1];
    int l=0,nm=0;
    int m = varCount;
    int jk,jj;

    x=0;
    norm=0;
    scale = 0;
    g = 0;

    // Householder reduction to bidiagonal form.
    for (int i = 1; i<= m; i++ )
    {
    l = i + 1; vect[i] = scale*g; g=s=scale=0.0;

    if (i<=n)
    {
    // Scaling by the column's absolute sum keeps the sum of squares from overflowing or
    // underflowing.
    for (jk =i; jk<=n;jk++) scale += Math.abs(matrix[jk][i]);
    if (scale!=0.0)
    {
    for (jk=i; jk<=n;jk++)
    {
    matrix[jk][i]/=scale; s+=matrix[jk][i]*matrix[jk][i];
    }
    // g takes the sign opposite to f so that f-g adds magnitudes and avoids cancellation.
    f=matrix[i][i]; g= -copySign(Math.sqrt(s),f); h=f*g-s; matrix[i][i]=f-g;
        for (jj = l;jj<=m;jj++)
        {
        for (s=0.0,jk=i;jk<=n;jk++) s+=matrix[jk][i]*matrix[jk][jj];
        f=s/h;
        for (jk=i;jk<=n;jk++) matrix[jk][jj] += f*matrix[jk][i];
        }
        for (jk=i;jk<=n;jk++) matrix[jk][i]*=scale;
        }
    }
    vector[i]=scale *g;
    g=s=scale=0.0;
        if( i<=n && i!=m)
        {
        for (jk=l;jk<=m;jk++) scale+=Math.abs(matrix[i][jk]);

        if (scale!=0.0)
        {
        for (jk=l;jk<=m;jk++)
        {
        matrix[i][jk]/=scale; s+=matrix[i][jk]*matrix[i][jk];
        }

        f=matrix[i][l]; g= -copySign(Math.sqrt(s),f); h=f*g-s; matrix[i][l]=f-g;

        for (jk=l;jk<=m; jk++) vect[jk]=matrix[i][jk]/h;
        for (jj=l;jj<=n;jj++)
        {
        for (s=0.0,jk=l;jk<=m;jk++) s+=matrix[jj][jk]*matrix[i][jk];
        for (jk=l;jk<=m; jk++) matrix[jj][jk]+= s*vect[jk];
        }
        for (jk=l;jk<=m;jk++) matrix[i][jk]*=scale;
        }
        }
    // norm is the largest |diagonal|+|superdiagonal|. The splitting tests treat any value that
    // does not change norm when added as zero.
    norm = max(norm,Math.abs(vector[i])+Math.abs(vect[i]));
    }
    // accumulation of right-hand transformations.
    for (int i = m; i>= 1; i-- )
    {
    if (i<m)
    {
    if (g != 0.0)
    {
    // Dividing in two steps rather than by the product avoids underflow.
    for (jj=l;jj<=m;jj++) v[jj][i]=(matrix[i][jj]/matrix[i][l])/g;
    for (jj=l;jj<=m;jj++)
    {
    for(s=0.0,jk=l;jk<=m;jk++) s+=matrix[i][jk]*v[jk][jj];
    for(jk=l;jk<=m;jk++) v[jk][jj]+=s*v[jk][i];
    }
    }
    for (jj=l;jj<=m;jj++) v[i][jj]=v[jj][i]=0.0;
    }
    v[i][i]=1.0;g = vect[i];
    l = i;
    }
    // accumulation of left-hand transformations.
    for (int i=min(n,m);i>=1;i--)
    {
    l=i+1;
    g=vector[i];

    for (jj=l;jj<=m;jj++) matrix[i][jj]=0.0;
    if (g!=0.0)
    {
    g = 1/g;
    for (jj=l;jj<=m;jj++)
    {
    for ( s=0.0,jk=l;jk<=n;jk++) s+=matrix[jk][i]*matrix[jk][jj];
    f=(s/matrix[i][i])*g;
    for ( jk=i;jk<=n;jk++) matrix[jk][jj]+=f*matrix[jk][i];
    }
    for (jj=i;jj<=n;jj++) matrix[jj][i]*=g;
    }
    else for (jj=i;jj<=n;jj++) matrix[jj][i]=0.0;
    matrix[i][i]+=1.0;
    }

    // diagonalization of the bidiagonal form, at most 30 iterations per singular value.
    for ( int k = m; k>=1; k-- ) {
    mm2:
    for (int its=1; its<=30; its++) {
    // test for splitting
    q:
    {
    for (l=k;l>=1;l--)
    {
    nm=l-1;
    // vect[1] is always 0, so this test stops the loop at l=1 before vector[0] is read. Breaking
    // out of q skips the cancellation step.
    if ((Math.abs(vect[l])+norm)==norm) break q;
    if ((Math.abs(vector[nm])+norm)==norm) break;
    }

    // cancellation of vect[l]
    c=0.0;s=1.0;
    for (int i=l;i<=k;i++)
    {
    f=s*vect[i]; vect[i]=c*vect[i];
    if ((Math.abs(f)+norm)==norm) break;
    g=vector[i];
    h=pythag(f,g);
    vector[i]=h;
    h=1/h;
    c=g*h; s = -f*h;
    for( jj=1; jj<=n; jj++)
    {
    y=matrix[jj][nm];
    z=matrix[jj][i];
    matrix[jj][nm]=y*c+z*s;
    matrix[jj][i]=z*c-y*s;
    }
    }
    }
    z=vector[k];
    if (l==k) //convergence
    {
    if (z<0.0)
    {
    // Negating the singular value together with its column of v leaves the product unchanged.
    vector[k]=-z;
    for (jj=1;jj<=varCount;jj++) v[jj][k] = -v[jj][k];
    }
    break mm2;
    }
    // After 30 sweeps the method returns with no error, and this and the remaining singular values
    // are left unfinished.
    if (its == 30) return;
    x=vector[l]; // Shift from bottom 2x2 minor.
    nm=k-1;y=vector[nm];
    g=vect[nm];h=vect[k];
    f=((y-z)*(y+z)+(g-h)*(g+h))/(2*h*y);
    g=pythag(f,1.0); f=((x-z)*(x+z)+h*((y/(f+copySign(g,f)))-h))/x;
    c=s=1.0; // Next QR transformation

    for (int j=l;j<=nm;j++)
    {
    int i=j+1;
    g=vect[i];
    y=vector[i];
    h=s*g;g=c*g;
    z=pythag(f,h);
    vect[j]=z;
    c=f/z;s=h/z;
    f=x*c+g*s;g = -x*s+g*c;
    h=y*s;y=y*c;
    for ( jj=1;jj<=varCount;jj++)
    {
        x=v[jj][j];
        z=v[jj][i];
        v[jj][j]=x*c+z*s;
        v[jj][i]=z*c-x*s;
        }
    z=pythag(f,h);
    vector[j]=z;// Rotation can be arbitrary if z=0
    if (z!=0.0)
    {
    z=1.0/z;
    c=f*z;
    s=h*z;
    }
    f=c*g+s*y; x = -s*g+c*y;
    for ( jj=1;jj<=n;jj++)
    {
    y=matrix[jj][j];
    z=matrix[jj][i];
    matrix[jj][j]=y*c+z*s;
    matrix[jj][i]=z*c-y*s;
    }
    }

    // After the sweep, vect[k] holds the new superdiagonal and vector[k] the new diagonal.
    vect[l]=0.0;vect[k]=f;
    vector[k]=x;
        }
    } // k-end

    return;
}


// sqrt(a*a + b*b) without destructive underflow or overflow
double pythag(double a, double b)
{
    double aa = Math.abs(a);
    double ab = Math.abs(b);
    // For example, pythag(3,4) gives 4*sqrt(1+0.5625) = 5, and a*a is never formed for large
    // inputs.
    if (aa > ab) return aa * Math.sqrt(1.0 + square(ab/aa));
    return (ab == 0.0) ? 0.0 : ab * Math.sqrt(1.0 + square(aa/ab));
}

double squareInput;
/**
 * Each call overwrites squareInput, and the same holds for the fields set by min and max.
 */
double square(double q) { squareInput = q; return (q==0.0) ? 0.0:  squareInput*squareInput; }

int leftOperand,rightOperand;
int min(int r, int s) { leftOperand = r; rightOperand = s; return (leftOperand < rightOperand ? leftOperand : rightOperand); }

double leftValue,rightValue;
double max(double t, double u) { leftValue = t; rightValue = u; return (leftValue > rightValue ? leftValue : rightValue); }


/** This internal class counts the occurrences of or-variable levels (values). */
class LevelTracker {
    double[] levelValues;
    int[] levelCounts;
    LevelTracker(OrVariable var) {
        levelValues = new double[var.getLevelCount()];
        levelCounts = new int[var.getLevelCount()];
        int count = 0;
        // The 1e-5 slack keeps the upper bound as a level despite rounding in the sum. The count
        // check stops at getLevelCount() entries.
        for (double val = var.GetLowerBound(); val <= var.GetUpperBound()+1e-5 && count < levelValues.length; val += var.GetStepSize())
            levelValues[count++] = val;
    }
    void recordLevel(double val) throws COptQuestException {
        for (int count= 0; count < levelValues.length; count++)
            if (Math.abs(val-levelValues[count]) < 1e-5) {
            levelCounts[count]++; return;}  
        throw new COptQuestException(-10000,"Regression: Or variable value incorrect");
    }
    double mostFrequentLevel() {
        int maxcount = 0;
        // At least one level is required.
        double maxval = levelValues[maxcount];
        for (int p = 0; p < levelValues.length; p++) {
            // The strict comparison sends ties to the lowest level. With no recorded values, the
            // first level is returned.
            if (levelCounts[p] > levelCounts[maxcount]) {maxcount = p;maxval = levelValues[maxcount];}
        }
        return maxval;
    }
}


}
