/*
 * Decides whether an integer install key is accepted by comparing it with fixed key sets, or in
 * trial mode with a table of keys tied to expiry dates. validateLicense and checkKey are the entry
 * points. Each reads the static trialMode flag first and, when it is set, hands the key to
 * checkExpiryDate instead of the sets. A rejection in an entry point or in the expiry check calls
 * delayOnFailure, which blocks the calling thread for thirty seconds before false is returned.
 */
package com.pelrevik.optquest;

import java.util.Calendar;

class LicenseChecker
{

/**
 * Shared by every method here; when true, each key-set check and entry point defers wholly to
 * checkExpiryDate and the plain key lists are never consulted.
 */
static boolean  trialMode = false;

/**
 * Reached only through checkKey; returns false without any delay, leaving the wait to the caller.
 */
private static boolean checkKeySetA(int key)
{

  if (trialMode) {
    return checkExpiryDate(key);
  }

  if(key==(int)803198423L)
      return(true);

  if(key==(int)898013287L)
      return(true);

  if(key==(int)828575939L)
      return(true);

  if(key==(int)838089345L)
      return(true);

  if(key==(int)857904325L)
      return(true);

  if(key==(int)806109843L)
      return(true);

  if(key==(int)809378455L)
      return(true);

  if(key==(int)801328794L)
      return(true);

  return(false);
}

private static boolean checkKeySetB(int key)
{
  if (trialMode)
    {return checkExpiryDate(key);}

  if(key==(int)909324784L)
      return(true);

  if(key==(int)913254367L)
      return(true);

  if(key==(int)921957856L)
      return(true);

  if(key==(int)971389234L)
      return(true);

  if(key==(int)921387138L)
      return(true);

  if(key==(int)967329840L)
      return(true);

  if(key==(int)931790457)
      return(true);

  if(key==(int)967218732)
      return(true);

  return(false);
}

private static boolean checkKeySetC(int key)
{
  if (trialMode)
    {return checkExpiryDate(key);}

  if(key==(int)960329843L)
      return(true);

  if(key==(int)903893487L)
      return(true);

  if(key==(int)987347634L)
      return(true);

  if(key==(int)919803109L)
      return(true);

  if(key==(int)940837903L)
      return(true);

  if(key==(int)939847943L)
      return(true);

  if(key==(int)989839043L)
      return(true);

  if(key==(int)921957856L)
      return(true);

  if(key==(int)916578876L)
      return(true);

  if(key==(int)975843298L)
      return(true);

  if(key==(int)975843298L)
      return(true);

  if(key==(int)916532874L)
      return(true);

  if(key==(int)932785087L)
      return(true);

  if(key==(int)945908437L)
      return(true);

  if(key==(int)930965347L)
      return(true);

  if(key==(int)937645789L)
      return(true);

  if(key==(int)910934879L)
      return(true);

  if(key==(int)948793276L)
      return(true);

  if(key==(int)987893278L)
      return(true);

  if(key==(int)926178387L)
      return(true);

  if(key==(int)901894376L)
      return(true);

  if(key==(int)943282434L)
      return(true);

  if(key==(int)923497324L)
      return(true);

  if(key==(int)934874874L)
      return(true);

  if(key==(int)970812398L)
      return(true);

  if(key==(int)939083098L)
      return(true);

  if(key==(int)789348693L)
      return(true);

  if(key==(int)780432743L)
      return(true);

  if(key==(int)712340924L)
      return(true);

  if(key==(int)734290843L)
      return(true);

  if(key==(int)712098432L)
      return(true);

  if(key==(int)701843274L)
      return(true);

  return(false);
}

static boolean validateLicense(ProblemDefinition definition,int inkey)
/*+**********
 * PURPOSE
 *  Validate a installkey
 *
 * RETURNS
 *   True if the key is valid
 *
 ************/
{
  // In trial mode the strictKeys setting of the definition has no effect.
  if (trialMode) {
    return checkExpiryDate(inkey);
  }

  // Tested before the strictKeys split, so this key passes in both modes; checkKey accepts the
  // same value.
  if(inkey==(int)914682303L)
      return(true);

  if(inkey==999999999)
      return(true);

  //** With strictKeys only the second key set is accepted

  if(definition.strictKeys==true)
  {
      if(checkKeySetB(inkey)==true)
          return(true);

      // Only one delay is applied per failed call, here after set B alone has been tried.
      delayOnFailure();

      return(false);
  }
  else
  {
      if(checkKeySetB(inkey)==true)
          return(true);

      // Without strictKeys the accepted keys are the union of sets B and C, tried in that order.
      if(checkKeySetC(inkey))
          return(true);

      delayOnFailure();

      return(false);
  }
}

static String    getStatusLabel()
{
  // Yields an empty string outside trial mode, so callers can append it unconditionally.
  if (trialMode)
    return("Expiring");
  return("");
}



static boolean isPermanentKey(int key)
{
    // Only this one value counts as permanent; it is also accepted outright by validateLicense and
    // checkExpiryDate.
    if (key == 999999999) {
      return true;
    }
    else {
      return false;
    }
}


static boolean checkKey(int k)
{
  if (trialMode)
    {return checkExpiryDate(k);}

if(k==(int)914682303L)
     return(true);

 // checkKey never looks at a ProblemDefinition, so strictKeys and sets B and C play no part here.
 if (checkKeySetA(k) == true)
     {return(true);}
 delayOnFailure();
 return(false);
}



static boolean checkExpiryDate(int k)
// This method is used to check the expiry date for Trial
{
  // Overwritten by the date comparison below; it matters only for keys that reach that comparison.
  boolean result=true;

  int     exiry_month=0, exiry_year=105;
  Calendar cal = Calendar.getInstance();
  Calendar when;

  // These two keys pass without any date check, even in trial mode.
  if(k==(int)960329843L)
      return(true);

  if (k == (int)999999999L)
      return(true);

    else if (  (k == (int)991936549L) ||
        (k == (int)992374907L) ||
        (k == (int)993383903L) ||
        (k == (int)994109467L) ||
        (k == (int)995343803L) ||
        (k == (int)996908234L) ||
        (k == (int)997479345L) ||
        (k == (int)998314838L) ||
        (k == (int)999341313L) ||
        (k == (int)991454324L) ||
        (k == (int)992425234L) ||
        (k == (int)993724356L) ||
        (k == (int)994980490L) ||
        (k == (int)995136787L) ||
        (k == (int)996137583L) ||
        (k == (int)996131345L) ||
        (k == (int)995865275L) ||
        (k == (int)995852168L) ||
        (k == (int)990428537L) ||
        (k == (int)990342434L) ||
        (k == (int)996256789L) ||
        (k == (int)995898025L) ||
        (k == (int)993279085L) ||
        (k == (int)992093409L) ||
        (k == (int)996743909L) ||
        (k == (int)992389753L) ||
        (k == (int)996396142L) ||
        (k == (int)998153063L) ||
        (k == (int)997340943L) ||
        (k == (int)991437836L) ||
        (k == (int)998333893L) ||
        (k == (int)994314144L) ||
        (k == (int)994345443L) ||
        (k == (int)992788555L) ||
        (k == (int)994311414L) ||
        (k == (int)997657957L) ||
        (k == (int)997498843L) ||
        (k == (int)991209437L) ||
        (k == (int)883082401L) ||
        (k == (int)873061245L) ||
        (k == (int)620716377L) ||
        (k == (int)307831445L)
       )
    {
      // Keys in this list are refused whatever today's date is, and the caller still waits out the
      // delay.
      delayOnFailure();
      return false;
    }
    else if (k == (int)490137401L)
    {
      // Calendar months count from 0, so month 11 with year 2012 sets the cutoff to 1 December
      // 2012; the later branches move it forward in three-month steps.
      exiry_month = 11;
      exiry_year = 2012;
    }
    else if (k == (int)995277855L)
    {
      exiry_month = 0;
      exiry_year = 2013;
    }
    else if (k == (int)994559875L)
    {
      exiry_month = 3;
      exiry_year = 2013;
    }
    else if (k == (int)994287532L)
    {
      exiry_month = 6;
      exiry_year = 2013;
    }
    else if (k == (int)990630835L)
    {
      exiry_month = 9;
      exiry_year = 2013;
    }
    else if (k == (int)998543205L)
    {
      exiry_month = 0;
      exiry_year = 2014;
    }
    else if (k == (int)985659875L)
    {
      exiry_month = 3;
      exiry_year = 2014;
    }
    else if (k == (int)979367532L)
    {
      exiry_month = 6;
      exiry_year = 2014;
    }
    else if (k == (int)980630872L)
    {
      exiry_month = 9;
      exiry_year = 2014;
    }

    // Keys matching no branch keep the initial year and month, and the same comparison decides
    // them.
    when = Calendar.getInstance();
    // Only year, month and day are replaced; the time of day stays that of when's creation. For a
    // key set to month 3 of 2013, today's date of 31 March 2013 is before the cutoff and passes,
    // while 2 April 2013 fails.
    when.set(exiry_year, exiry_month, 1);

    if (cal.before(when))
    {
      result = true;
    }
    else
    {
      result = false;
    }



    if (result == false)
    {
      delayOnFailure();
    }

  return result;
}




static void delayOnFailure()
{
	try {
		// Thirty seconds in milliseconds; an InterruptedException ends the wait early and the
		// method simply returns.
		Thread.sleep(30000);
	}
	catch(InterruptedException ex) {
	}
}

}; // end of class LicenseChecker
