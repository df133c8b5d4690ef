package com.pelrevik.optquest;

/** ElapsedTimer measures elapsed time in seconds, leaving out the time
spent paused. */ 
class ElapsedTimer
{ /*-------------------------------------------------------------
   |
   |  Constructor
   |
   *-------------------------------------------------------------*/
   ElapsedTimer()
   {startTime = System.currentTimeMillis();}


  /*-------------------------------------------------------------
   |
   |  pause
   |
   |  Record the time the pause started.
   *-------------------------------------------------------------*/
   void pause()
   {pauseStart = System.currentTimeMillis();}  /* pause() */


  /*-------------------------------------------------------------
   |
   |  resume()
   |
   |  Adjust start time by the duration of the pause.
   *-------------------------------------------------------------*/
   void resume()
   {
      // A resume without an earlier pause has pauseStart 0 and would add the whole epoch time to
      // startTime.
      startTime += System.currentTimeMillis() - pauseStart;
      pauseStart = 0;
   }  /* resume() */


  /*-------------------------------------------------------------
   |
   |  getElapsedSeconds
   |
   |  Return the duration in seconds.
   *-------------------------------------------------------------*/
   int getElapsedSeconds()
   {
      // A pauseStart of 0 means not paused. While paused, time stops at the pause start.
      long endTime = (pauseStart == 0) ?
                System.currentTimeMillis() : pauseStart;
      
      // The time is rounded to the nearest second: 2499 ms gives 2 and 2500 ms gives 3.
      return (int) Math.round((endTime - 
                startTime) / millisPerSecond);
   }  /* .getElapsedSeconds() */


   private static double millisPerSecond = 1000.0;
   private long startTime = 0;
   private long pauseStart = 0;

}  /* class ElapsedTimer */
