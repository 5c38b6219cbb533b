/*
 * Runs one chain-reaction game: it builds a fixed table of 50 levels, spawns a level's bouncing
 * triggers, turns the first touch into a user explosion, spreads explosions to any untriggered
 * trigger they touch, keeps score and moves the game through its states. Call update each frame
 * before render. update advances the scheduler, moves untriggered triggers, finds contacts and
 * switches state. render draws the triggers and also steps each exploding trigger through grow,
 * settle, hold and shrink. A loss is found only after render has marked triggers Dead and lowered
 * mNumExploding, which updateState reads; onTouchDown and resetGame restart play through
 * spawnLevel.
 */
package com.daldarix.chainreaction2;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

// -------------------------------------------------------------------------------------------------
public class MainLoop
{
    // -----------------------------------------------------------------------------------------------
    // Flag for payed version
    public final boolean PAYED_VERSION = false;

    /**
     * Sets the number of trigger types: the colour table, the type cycle i % 5 in spawnLevel and
     * the texture slots 0 to 4 bound in render all use this count.
     */
    private final int TRIGGER_TYPES = 5;

    // Window width and height
    public int  windowWidth, windowHeight;
                
    // Scheduler
    Scheduler   mScheduler = new Scheduler(10);

    // Last AdCommand from MainLoop to lets activivty to know what to do with GUI over GL view
    enum AdCommand { None, Hide, Show };
    /**
     * Is set to Show when a level is won, lost or completed, and to Hide when play starts; nothing
     * here sets it back to None.
     */
    public AdCommand mAdCommand = AdCommand.Hide;

    // -----------------------------------------------------------------------------------------------
    // game state

    // list of states
    public enum GameState
    {
        WaitingForStart,
        Running,
        ChainReacting,
        LevelFullfilled,
        LevelWon,
        LevelLost,
        GameCompleted
    }

    // timing
    float   mTime   = 0;
    float   mDeltaTime = 0;
    float   mWinTimeout = 1.0f;
    /**
     * Counts attempts at the current level and goes into the analytics events. A loss raises it;
     * advancing, resetting or setActiveLevelNumber sets it back to 1.
     */
    long    mThisLevelTryCount = 1;
    int     mScore = 0;
    /**
     * Fields are initialised in order, so this takes mScore's value of 0. It is the snapshot that
     * a loss restores mScore to.
     */
    int     mScoreAtStartOfLevel = mScore;

    // playing area
    float           mPlayAreaW;
    float           mPlayAreaH;

    // levels
    int             mNumExploding;
    /**
     * mNumExploded counts every trigger set off in this attempt, the user's explosion included.
     * mNumExploding counts those not yet Dead. spawnLevel zeroes both.
     */
    int             mNumExploded;
    float           mAlpha = 0.9f;
    Color           []mTriggerColors = new Color[TRIGGER_TYPES];
    Color           mWinColor,mExplodeColor;
    Color           mFrameColor;
    Level           []mLevels;

    // rendering
    Random          mGenerator;

    // current level
    public int      getActiveLevelNumber()         { return mActiveLevelNumber; }
    /**
     * Only changes the index and try count; the level is not rebuilt until spawnLevel is called.
     */
    public void     setActiveLevelNumber(int l)    { mActiveLevelNumber = l; mThisLevelTryCount = 1;}
    
    int             mActiveLevelNumber;
    Level           mActiveLevel;

    // game state
    public GameState    mGameState;
    float               mStateChangeTime;
    /**
     * Holds one slot per level trigger plus a last slot for the user's explosion, which stays null
     * until the first touch.
     */
    Trigger[]           mTriggers;

    // temp vector
    Vector3         mTmpVec;

    // particles
    private ParticleSystem[] mParticleSystems;

    // -----------------------------------------------------------------------------------------------
    // constructor
    public MainLoop()
    {
        // vars
        mGenerator          = new Random();
        mActiveLevelNumber  = 0;
        mActiveLevel        = null;

        // temps
        mTmpVec = new Vector3();
        // The single vector that screenPosTo3DPos writes into and returns on every call.
        mScreenPosTo3DPosCache = new Vector3();

        // colors
        mTriggerColors = new Color[TRIGGER_TYPES];

        mWinColor        = new Color(0.3f, 0.2f, 0.2f, 1.0f);
        mExplodeColor    = new Color(1.5f, 1.5f, 1.5f, mAlpha);
        mTriggerColors   = new Color[TRIGGER_TYPES];
        mTriggerColors[0]= new Color(1.0f, 1.0f, 1.0f, mAlpha);
        mTriggerColors[1]= new Color(0.8f, 1.0f, 0.8f, mAlpha);
        mTriggerColors[2]= new Color(1.0f, 0.8f, 0.8f, mAlpha);
        mTriggerColors[3]= new Color(1.0f, 0.8f, 0.8f, mAlpha);
        mTriggerColors[4]= new Color(0.8f, 0.8f, 1.0f, mAlpha);
        mFrameColor      = new Color(0.9f, 0.2f, 0.2f, 1.0f);

        // trigger infos
        Level.TriggerInfo[] triggerInfos = new Level.TriggerInfo[12];
        // Holds twelve settings in four groups of three, one group per round of levels; within a
        // group only the first argument changes, going 0.3, 0.2 and 0.1.
        triggerInfos[ 0]   = new Level.TriggerInfo(0.3f, 1.5f, 0.04f, 0.01f,  0.004f,  0.004f,  0.18f, 0.15f);
        triggerInfos[ 1]   = new Level.TriggerInfo(0.2f, 1.5f, 0.04f, 0.01f,  0.004f,  0.004f,  0.18f, 0.15f);
        triggerInfos[ 2]   = new Level.TriggerInfo(0.1f, 1.5f, 0.04f, 0.01f,  0.004f,  0.004f,  0.18f, 0.15f);
        
        triggerInfos[ 3]   = new Level.TriggerInfo(0.3f, 1.0f, 0.04f, 0.06f,  0.006f,  0.005f,  0.15f, 0.10f);
        triggerInfos[ 4]   = new Level.TriggerInfo(0.2f, 1.0f, 0.04f, 0.06f,  0.006f,  0.005f,  0.15f, 0.10f);
        triggerInfos[ 5]   = new Level.TriggerInfo(0.1f, 1.0f, 0.04f, 0.06f,  0.006f,  0.005f,  0.15f, 0.10f);
        
        triggerInfos[ 6]   = new Level.TriggerInfo(0.3f, 1.0f, 0.04f, 0.06f,  0.006f,  0.005f,  0.10f, 0.80f);
        triggerInfos[ 7]   = new Level.TriggerInfo(0.2f, 1.0f, 0.04f, 0.06f,  0.006f,  0.005f,  0.10f, 0.80f);
        triggerInfos[ 8]   = new Level.TriggerInfo(0.1f, 1.0f, 0.04f, 0.06f,  0.006f,  0.005f,  0.10f, 0.80f);
        
        triggerInfos[ 9]   = new Level.TriggerInfo(0.3f, 1.0f, 0.03f, 0.06f,  0.006f,  0.005f,  0.90f, 0.70f);
        triggerInfos[10]   = new Level.TriggerInfo(0.2f, 1.0f, 0.03f, 0.06f,  0.006f,  0.005f,  0.90f, 0.70f);
        triggerInfos[11]   = new Level.TriggerInfo(0.1f, 1.0f, 0.03f, 0.06f,  0.006f,  0.005f,  0.90f, 0.70f);
        
        triggerInfos[ 9]   = new Level.TriggerInfo(0.3f, 1.0f, 0.025f,0.055f, 0.006f,  0.005f, 0.85f, 0.65f);
        triggerInfos[10]   = new Level.TriggerInfo(0.2f, 1.0f, 0.025f,0.055f, 0.006f,  0.005f, 0.85f, 0.65f);
        triggerInfos[11]   = new Level.TriggerInfo(0.1f, 1.0f, 0.025f,0.055f, 0.006f,  0.005f, 0.85f, 0.65f);
        
        triggerInfos[ 9]   = new Level.TriggerInfo(0.3f, 1.0f, 0.025f,0.050f, 0.007f,  0.005f, 0.85f, 0.65f);
        triggerInfos[10]   = new Level.TriggerInfo(0.2f, 1.0f, 0.025f,0.050f, 0.007f,  0.005f, 0.85f, 0.65f);
        triggerInfos[11]   = new Level.TriggerInfo(0.1f, 1.0f, 0.025f,0.050f, 0.007f,  0.005f, 0.85f, 0.65f);

        triggerInfos[ 9]   = new Level.TriggerInfo(0.3f, 0.8f, 0.03f,0.05f,   0.007f,  0.005f,  0.85f, 0.65f);
        triggerInfos[10]   = new Level.TriggerInfo(0.2f, 0.8f, 0.03f,0.05f,   0.007f,  0.005f,  0.85f, 0.65f);
        triggerInfos[11]   = new Level.TriggerInfo(0.1f, 0.8f, 0.03f,0.05f,   0.007f,  0.005f,  0.85f, 0.65f);

        // the levels: two intro levels plus four rounds of twelve
        mLevels = new Level[50];

        int id=0;
        // Fills the two intro levels at indices 0 and 1, both using the first setting.
        mLevels[id++] = new Level( 5,  1, triggerInfos[ 0]);
        mLevels[id++] = new Level( 7,  3, triggerInfos[ 0]);

        // Each round fills twelve levels starting at index 2 + 12 * i. For i = 2 that is indices
        // 26 to 37: the first eight use setting 6, the next two setting 7 and the last two setting
        // 8. After four rounds id reaches 50, which fills the array exactly.
        for (int i=0; i<4; i++)
        {
            mLevels[id++] = new Level(10,  5, triggerInfos[i*3+0]);
            mLevels[id++] = new Level(15,  8, triggerInfos[i*3+0]);
            mLevels[id++] = new Level(18, 10, triggerInfos[i*3+0]);
            mLevels[id++] = new Level(22, 16, triggerInfos[i*3+0]);
            mLevels[id++] = new Level(25, 21, triggerInfos[i*3+0]);
            mLevels[id++] = new Level(27, 25, triggerInfos[i*3+0]);
            mLevels[id++] = new Level(30, 27, triggerInfos[i*3+0]);
            mLevels[id++] = new Level(33, 20, triggerInfos[i*3+0]);
            mLevels[id++] = new Level(37, 32, triggerInfos[i*3+1]);
            mLevels[id++] = new Level(48, 47, triggerInfos[i*3+1]);
            mLevels[id++] = new Level(54, 53, triggerInfos[i*3+2]);
            mLevels[id++] = new Level(61, 61, triggerInfos[i*3+2]);
        }


        // particles
        mParticleSystems = new ParticleSystem[4];
        // Sets up a fixed pool of four particle systems that getParticleSystem hands out again and
        // again.
        for (int i=0; i<mParticleSystems.length; i++)
        {
            mParticleSystems[i] = new ParticleSystem(45, new Vector3(0,0,-1.0f));
        }
    }
    

    // -----------------------------------------------------------------------------------------------
    // reset requested level
    public void spawnLevel()
    {
        EasyTracker easyTracker = EasyTracker.getTracker();
        // Reports the level number and how many tries it has taken so far each time a level is
        // built.
        easyTracker.sendEvent("ingame", "spawnLevel", Long.toString(mActiveLevelNumber), mThisLevelTryCount);

        // compute play area
        mPlayAreaW = ((float)windowWidth / windowHeight);
        // Height is fixed at 1 and width is the aspect ratio, so the area spans -W to W across and
        // -1 to 1 up and down; a 1280 by 800 window gives W = 1.6. windowWidth and windowHeight
        // must be set before this runs.
        mPlayAreaH =  (1.0f               / 1.0f);

        // create representation
        mActiveLevel = mLevels[mActiveLevelNumber];
        mTriggers = new Trigger[mActiveLevel.mTotalTriggers + 1];
        // Clears the user slot, so a retry or a new level starts with no user explosion.
        mTriggers[mActiveLevel.mTotalTriggers] = null;
        mNumExploded    = 0;
        mNumExploding   = 0;
        mGameState      = GameState.WaitingForStart;
        // Every spawn returns the game to WaitingForStart, so the triggers stay still until the
        // next touch.
        mStateChangeTime = mTime;
        // spawn triggers
        for (int i=0; i<mActiveLevel.mTotalTriggers; i++)
        {
            // compute spawn properties
            float rx = (mGenerator.nextFloat()-0.01f) * 2.0f - 1.0f;
            float ry = (mGenerator.nextFloat()-0.01f) * 2.0f - 1.0f;

            Vector3 p = new Vector3(mPlayAreaW*rx, mPlayAreaH*ry, -1.0f);

            // Takes a random direction from a square centred on zero; normalising makes the speed
            // the same mSpeed for every trigger, whatever the direction.
            rx = mGenerator.nextFloat() - 0.5f;
            ry = mGenerator.nextFloat() - 0.5f;

            Vector3 v = new Vector3(rx, ry, 0.0f);
            v.normalize();
            v.multiply(mActiveLevel.mTriggerInfo.mSpeed);
            Color c = new Color(mTriggerColors[i % TRIGGER_TYPES]);

            // spawn
            mTriggers[i] = new Trigger(Trigger.State.UnTriggered, 0.0f, mActiveLevel.mTriggerInfo.mDefaultSize, p, v, c, 0, 0);
            // Colour and type both cycle through the five types; for example trigger 7 gets colour
            // 2 and type 2, so render draws it in the batch for texture 2.
            mTriggers[i].mType = (i % TRIGGER_TYPES);
        }
    }
    
    // -----------------------------------------------------------------------------------------------
    // update state
    public void update(GL10 gl, float time)
    {
        // time delta
        mDeltaTime = time - mTime;
        // mTime starts at 0, so the first call's delta is the whole time value passed in.
        mTime = time;

        // update state
        mScheduler.update(mDeltaTime);
        // The scheduler runs first, then trigger movement and contacts, then particles, all with
        // the same mDeltaTime.
        updateState();
        updateParticles();
    }

    // -----------------------------------------------------------------------------------------------
    private void updateParticles()
    {
        // simulate particles
        for (int i=0; i<mParticleSystems.length; i++)
        {
            mParticleSystems[i].update(mDeltaTime);
        }
    }

    // -----------------------------------------------------------------------------------------------
    private Vector3 mScreenPosTo3DPosCache;
    /**
     * Maps a pixel position, with y growing downward, into play-area coordinates with y growing
     * upward. The window centre maps to (0, 0) and the edges map to plus or minus mPlayAreaW
     * across and plus or minus mPlayAreaH up and down.
     */
    private Vector3 screenPosTo3DPos(float x, float y)
    {
        float wh = windowHeight;
        float ww = windowWidth;

        // Works out to wh / 2 - y. With wh = 800, a touch at y = 0 gives 400 and norm_y = 1, the
        // top edge; y = 800 gives -1.
        float window_y = (+1.0f) * (wh - y - wh / 2.0f);
        float norm_y = window_y / (wh/2.0f);

        float window_x = x - ww/2.0f;
        float norm_x = window_x / (ww/2.0f);

        mScreenPosTo3DPosCache.x = mPlayAreaW * norm_x;
        mScreenPosTo3DPosCache.y = mPlayAreaH * norm_y;
        mScreenPosTo3DPosCache.z = -1.0f;

        // Returns the shared cache, so the next call overwrites it; callers that keep the result
        // must copy it, as onTouchDown does.
        return mScreenPosTo3DPosCache;
    }

    // -----------------------------------------------------------------------------------------------
    public void onTouchDown(float x, float y)
    {
        EasyTracker easyTracker;

        // start / retry state
        switch (mGameState)
        {
            case WaitingForStart:
                // The first touch only starts the motion; it does not place an explosion.
                mGameState = GameState.Running;
                mAdCommand = AdCommand.Hide;
                break;

            case Running:
                // if no chain rection started
                if (mNumExploded == 0)
                {
                    //start chain action at a copy of the touched position
                    spawnExplosion(new Vector3(screenPosTo3DPos(x, y)));
                }
                break;

            case ChainReacting:
                // do nothing
                break;

            case LevelFullfilled:
                // do nothing
                break;

            case LevelWon:
                easyTracker = EasyTracker.getTracker();
                easyTracker.sendEvent("ingame", "levelWonTries", Long.toString(mActiveLevelNumber), mThisLevelTryCount);
                easyTracker.sendEvent("ingame", "levelWonExplosions", Long.toString(mActiveLevelNumber), (long) mNumExploded);
                mThisLevelTryCount = 1;
                // The score carries over into the next level, and the new level's starting score
                // is saved here.
                mActiveLevelNumber++;
                mScoreAtStartOfLevel = mScore;
                spawnLevel();
                break;

            case LevelLost:
                easyTracker = EasyTracker.getTracker();
                easyTracker.sendEvent("ingame", "levelLostExplosions", Long.toString(mActiveLevelNumber), (long) mNumExploded);
                mThisLevelTryCount++;

                // Takes away the points scored in the failed attempt before the level is rebuilt.
                mScore = mScoreAtStartOfLevel;
                spawnLevel();
                break;

            case GameCompleted:
                // Starts the game again from the first level after the last level is won, the same
                // way resetGame does.
                mThisLevelTryCount = 1;
                mActiveLevelNumber  = 0;
                mScore = 0;
                mScoreAtStartOfLevel = 0;
                spawnLevel();
                break;
        }
    }

    // -----------------------------------------------------------------------------------------------
    public void resetGame()
    {
        mActiveLevelNumber  = 0;
        mThisLevelTryCount = 1;
        mScore = 0;
        mScoreAtStartOfLevel = 0;
        spawnLevel();
    }

    // -----------------------------------------------------------------------------------------------
    private void spawnExplosion(Vector3 p)
    {
        Vector3 v = new Vector3(0.0f, 0.0f, 0.0f);
        // The user's explosion fills the extra last slot, starts already growing and has no
        // velocity, so the movement code never moves it.
        mTriggers[mActiveLevel.mTotalTriggers] = new Trigger(Trigger.State.ExplodeInflate, 0.0f, mActiveLevel.mTriggerInfo.mDefaultSize, p, v, new Color(mExplodeColor), 0, 0);
        // Type 4 puts the explosion in the last draw batch, with texture 4.
        mTriggers[mActiveLevel.mTotalTriggers].mType = 4;
        // Both counters start at 1 because the user's explosion counts as one exploded trigger;
        // this is why the win test asks for mRequiredTriggers + 1.
        mNumExploding = 1;
        mNumExploded  = 1;
    }

    // -----------------------------------------------------------------------------------------------
    // state of the explosion placed by the user (last slot of mTriggers)
    public Trigger.State getUserTriggerState()
    {
        if (mTriggers != null && mActiveLevel != null)
        {
            Trigger trig = mTriggers[mActiveLevel.mTotalTriggers];
            if (trig != null)
            {
                return trig.mState;
            }
        }
        // Returns UnTriggered when no level exists yet or the player has not yet touched.
        return Trigger.State.UnTriggered;
    }


    // -----------------------------------------------------------------------------------------------
    // update all triggers
    private void updateState()
    {
        // nothing moves before the start
        if (mGameState == GameState.WaitingForStart)
        {
            return;
        }

        // play area bounds, triggers bounce off them
        float r = mPlayAreaW;
        // The left, right and bottom walls are the play-area edges; the top wall is set just
        // below.
        float l = -1 * mPlayAreaW;
        float b = -1 * mPlayAreaH;

        // Fills the shared cache for screen y = 40 px, so the top bound keeps a 40 px strip at the
        // top of the screen free. For example, with wh = 800: window_y = 800 - 40 - 400 = 360,
        // norm_y = 0.9, t = 0.9 * mPlayAreaH.
        screenPosTo3DPos(0, 40);

        float t = mScreenPosTo3DPosCache.y;

        for (Trigger k : mTriggers)
        {
            if (k == null)
            {
                continue;
            }

            // Triggers that are exploding or dead only spin, more slowly, and never move again.
            if (k.mState != Trigger.State.UnTriggered)
            {
                k.mAngle += 0.8f;
            }
            else
            {
                k.mAngle += 2.0f;
                mTmpVec.set(k.mVel);
                // Movement is scaled by frame time, so speed is in play-area units per time unit,
                // whatever the frame rate.
                mTmpVec.multiply(mDeltaTime);
                k.mPos.add(mTmpVec);
                if (k.mPos.x - k.mSize < l)
                {
                    k.mVel.x = -k.mVel.x;
                    // Mirrors the overshoot back inside the wall rather than clamping. For
                    // example, with l = -1.6, size 0.04 and x = -1.58, the new x is 2 * (-1.56) +
                    // 1.58 = -1.54.
                    k.mPos.x = 2 * (k.mSize + l) - k.mPos.x;
                }
                else if (r - k.mPos.x < k.mSize)
                {
                    k.mVel.x = -k.mVel.x;
                    // Mirrors the overshoot back inside, the same way as the left wall: with r =
                    // 1.6, size 0.04 and x = 1.58, the new x is 2 * 1.56 - 1.58 = 1.54.
                    k.mPos.x = 2 * (r - k.mSize) - k.mPos.x;
                }

                if (k.mPos.y - k.mSize < b)
                {
                    k.mVel.y = -k.mVel.y;
                    k.mPos.y = 2 * (k.mSize + b) - k.mPos.y;
                }
                else if (k.mPos.y + k.mSize > t)
                {
                    k.mVel.y = -k.mVel.y;
                    k.mPos.y = 2 * (t - k.mSize) - k.mPos.y;
                }
            }
        }

        // chain reaction
        for (Trigger exploder : mTriggers)
        {
            // Any trigger that has started exploding and is not yet Dead can set others off, the
            // user's explosion included.
            if (    exploder == null                                    ||
                    exploder.mState == Trigger.State.UnTriggered        ||
                    exploder.mState == Trigger.State.Dead)
            {
                continue;
            }

            // test triggers
            for (Trigger cand : mTriggers)
            {
                if (    cand == null ||
                        cand.mState != Trigger.State.UnTriggered)
                {
                    continue;
                }

                mTmpVec.set(cand.mPos);
                mTmpVec.subtract(exploder.mPos);

                // Circles touch when the distance between centres is no more than the sum of the
                // two sizes; for example, a distance of 0.2 with sizes 0.15 and 0.04 gives -0.01,
                // which counts as a hit.
                float dl = mTmpVec.length() - exploder.mSize - cand.mSize;
                if (dl <= 0.0)
                {
                    // trigger!
                    cand.mState = Trigger.State.ExplodeInflate;
                    // A hit trigger leaves UnTriggered at once, so it is counted only once. If it
                    // sits later in the array than the current exploder, it can also act as an
                    // exploder later in this same pass.
                    mNumExploded++;
                    mNumExploding++;

                    // A trigger hit by the user's explosion, whose points are 0, earns 100; each
                    // later step in the chain doubles, so 100, 200, 400 and so on.
                    cand.mPoints = (exploder.mPoints == 0) ? 100 : (exploder.mPoints * 2);
                    mScore+=cand.mPoints;

                    // spawn particle effect
                    ParticleSystem ps = getParticleSystem();
                    ps.active = true;
                    // Vector3 is a class, so the system shares the trigger's position object; the
                    // trigger no longer moves once it has been hit.
                    ps.pos = cand.mPos;
                    ps.setAllPositions(0.12f);
                    ps.setAllVelocities(cand.mVel, 2.0f);
                    ps.setFadeTime(1.5f);
                    ps.gravity = new Vector3(0.0f, -0.03f, 0.0f);
                }
            }
        }

        // check for state switch
        Level level = mActiveLevel;
        // The level is done once enough triggers are set off, counting the user's explosion. On
        // the first level, which has a second argument of 1, that is mNumExploded = 2. The return
        // waits until the next frame before the win test runs.
        if (    mGameState == GameState.Running &&
                mNumExploded >= level.mRequiredTriggers + 1)
        {
            mGameState = GameState.LevelFullfilled;
            mStateChangeTime = mTime;
            return;
        }

        // The win is declared when the chain has died out or every trigger, plus the user's
        // explosion, has gone off.
        if (    (mGameState  == GameState.LevelFullfilled) &&
                (mNumExploding == 0 ||
                  (mNumExploded  == level.mTotalTriggers+1) )
            )
        {
            // Index 49, the last level, ends the game instead of offering a next level.
            if (mActiveLevelNumber == mLevels.length - 1)
            {
                mGameState = GameState.GameCompleted;
            }
            else
            {
                mGameState = GameState.LevelWon;
            }
            mStateChangeTime = mTime;
            mAdCommand = AdCommand.Show;
            return;
        }

        // Reached only when the required count was never met: the user has touched, but every
        // explosion has finished.
        if (    mGameState == GameState.Running &&
                mNumExploded != 0 &&
                mNumExploding == 0)
        {
            mGameState = GameState.LevelLost;
            mStateChangeTime = mTime;
            mAdCommand = AdCommand.Show;
        }
    }

    // -----------------------------------------------------------------------------------------------
    private ParticleSystem getParticleSystem()
    {
        // Hands out the first idle system; when all four are busy, the last one is taken and
        // restarted.
        for (int i=0; i<mParticleSystems.length; i++)
        {
            if (!mParticleSystems[i].active)
            {
                return mParticleSystems[i];
            }
        }

        return mParticleSystems[mParticleSystems.length-1];
    }

        // -----------------------------------------------------------------------------------------------
    // render game media
    public void render(GL10 gl, GameRenderer renderer)
    {
        // Standard alpha blending lets trigger colours fade as their alpha drops while they
        // shrink.
        gl.glEnable(GL10.GL_BLEND);            gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);  // normal transperancy
        gl.glFrontFace(GL10.GL_CCW);

        // draw triggers
        for (int i=0; i<TRIGGER_TYPES;i++)
        {
            // Draws the triggers one type at a time, so each texture is bound once per frame.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, renderer.mTextureIDS[i]);
            renderTriggersByType(gl, renderer, i);
        }

        // draw particles
        gl.glBindTexture(GL10.GL_TEXTURE_2D, renderer.mTextureIDS[8]);
        // All particle systems share texture slot 8 and are drawn after the triggers, so they show
        // on top.
        for (int i=0; i<mParticleSystems.length; i++)
        {
            mParticleSystems[i].render(gl);
        }
        
        gl.glDisable(GL10.GL_BLEND);
    }

    //-----------------------------------------------------------------
    private void renderTriggersByType(GL10 gl, GameRenderer renderer, int type)
    {
        // Besides drawing, this loop moves exploding triggers through their size states. Size
        // changes by a fixed step per rendered frame, not by mDeltaTime.
        for (Trigger k : mTriggers)
        {
            // sanity
            if (    k == null ||
                    k.mType != type)
            {
                continue;
            }

            // update anim
            if (k.mState == Trigger.State.UnTriggered)
            {
                // moving
                k.draw(gl, renderer);
            }
            else if (k.mState == Trigger.State.ExplodeInflate)
            {
                // inflate
                if (k.mSize >= mActiveLevel.mTriggerInfo.mExplodeSize)
                {
                    k.mState = Trigger.State.ExplodeSettle;
                    // The hold deadline is set when growing ends, so the time spent settling
                    // counts toward the hold.
                    k.mHoldTimeout = mTime + mActiveLevel.mTriggerInfo.mExplodeHoldTimeout;
                }
                else
                {
                    k.mSize += mActiveLevel.mTriggerInfo.mExplodeIncSize;
                }
                k.draw(gl, renderer);
            }
            else if (k.mState == Trigger.State.ExplodeSettle)
            {
                // settle
                if (k.mSize <= mActiveLevel.mTriggerInfo.mExplodeSettleSize)
                {
                    k.mState = Trigger.State.ExplodeHold;
                }
                else
                {
                    // Shrinks down to the settle size, then waits in ExplodeHold until the
                    // deadline set above.
                    k.mSize -= mActiveLevel.mTriggerInfo.mExplodeSettleDecSize;
                }
                k.draw(gl, renderer);
            }
            else if (k.mState == Trigger.State.ExplodeHold)
            {
                // hold
                if (k.mHoldTimeout <= mTime)
                {
                    k.mState = Trigger.State.ExplodeDeflate;
                }
                k.draw(gl, renderer);
            }
            else if (k.mState == Trigger.State.ExplodeDeflate)
            {
                // deflate
                if (k.mSize <= 0.0)
                {
                    k.mState = Trigger.State.Dead;
                    // This is the only place mNumExploding goes down, and updateState's win and
                    // loss tests depend on it.
                    mNumExploding--;
                }
                else
                {
                    k.mSize -= mActiveLevel.mTriggerInfo.mExplodeDecSize;
                    // Alpha follows the size ratio: a trigger at half its explode size is drawn at
                    // 0.5 * 0.9 = 0.45.
                    k.mCol.a = (k.mSize / mActiveLevel.mTriggerInfo.mExplodeSize) * mAlpha;
                }
                k.draw(gl, renderer);
            }
        }
    }
}
