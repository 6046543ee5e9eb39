/*
 * Tracks one level run and turns it into a grade and a results page. start resets the counters and
 * the clock, gameplay calls the add methods and pause/resume, and setEndTime records the finish.
 * computeGrade derives the time, the grade and the saved best, and drawScoreScreen renders the
 * result with the game's font and labels. computeGrade must run after setEndTime and before
 * drawScoreScreen, since it fills the hours, minutes, seconds and grade text that are drawn.
 */
import javax.microedition.lcdui.Graphics;

public class ScoreScreen
{
    private GameCanvas game;
    private int level;
    /**
     * Both ends are in milliseconds; pause lengths come from System.currentTimeMillis, so the
     * times passed in should use the same clock.
     */
    private long startTime;
    private long endTime;
    
    public long totalPauseTime;
    public long pauseStartTime;
    public long pauseEndTime;   
    public long enemiesKilled = 0;
    public int shotsFired = 0;
    public int grenadesThrown = 0;
    public int damageTaken = 0;
    private int grade;
    private String gradeText;
    
    
    /**
     * Reused: milliseconds during computeGrade, seconds and remainders inside formatTime, then the
     * adjusted score.
     */
    private long elapsedTime;
    private int hours;
    private int minutes;
    private int seconds;
    
    
    public ScoreScreen(GameCanvas game)
    {
        this.game = game;
    }
    
    
    public void start(long startTime, int level)
    {
        this.startTime = startTime;
        this.level = level;
        totalPauseTime = 0;
        enemiesKilled = 0;
        shotsFired = 0;
        grenadesThrown = 0;
        damageTaken = 0;
        elapsedTime =0;
        hours =0; 
        minutes=0; 
        seconds=0;
    }
    
    
    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }
    
    
    public void pause()
    {
        // pause and resume are meant to alternate; resume adds the time since the latest pause
        // call to the running total.
        pauseStartTime = System.currentTimeMillis();
    }
    
    public void resume()
    {
        pauseEndTime = System.currentTimeMillis();
        totalPauseTime = totalPauseTime + (pauseEndTime - pauseStartTime);
    }
    
    
    public void addDamage(int damage)
    {
        damageTaken = damageTaken + damage;
    }
    
    
    public void addKill()
    {
        enemiesKilled = enemiesKilled +1;
    }
    
    
    public void addShots(int shots)
    {
        shotsFired = shotsFired + shots;
    }
    
    
    public void addGrenade()
    {
        grenadesThrown = grenadesThrown+1;
    }
    
    
    /**
     * Splits elapsedTime into whole hours, minutes and seconds, consuming it on the way: 3725000
     * ms becomes 3725 s, then 1 h with remainder 125 s, then 2 m and 5 s.
     */
    private void formatTime()
    {
        System.out.println( "0. " + elapsedTime);
        elapsedTime = (int)(elapsedTime/1000);
        hours = (int) (elapsedTime/3600);
        
        
        elapsedTime = (int) elapsedTime%3600;
        minutes = (int) (elapsedTime/60);
        
        elapsedTime = (int) (elapsedTime%60);
        seconds = (int)elapsedTime;  
    }
    
    
    public void computeGrade()
    {
        elapsedTime = endTime - startTime - totalPauseTime;
        // formatTime overwrites elapsedTime, so the raw time is kept here and restored for
        // scoring.
        long tempTime = elapsedTime;
        formatTime();
        elapsedTime = tempTime;
        // Score in milliseconds: each kill adds 1000, each shot 100 and each grenade 3000, and
        // each damage point takes off 100; e.g. 60000 ms with 5 kills, 20 shots, 1 grenade and 10
        // damage gives 69000.
        elapsedTime = elapsedTime + enemiesKilled*1000l+shotsFired*100l+grenadesThrown*3000l;
        elapsedTime = elapsedTime - damageTaken*100l;
        
        // Levels other than 1 to 3 keep 0 here, so only a score of 0 or less earns A+.
        long referenceTime = 0;
        switch (level)
        {
            case (1): 
                referenceTime = GameConfig.level1ReferenceTime;
            break;
            
            case (2):
                referenceTime = GameConfig.level2ReferenceTime;
            break;
            
            case (3):
                referenceTime = GameConfig.level3ReferenceTime;
            break;
        }
        
        // Bands are 10 s wide above the reference: with reference 50000, a score of 69000 fails
        // the 60000 test and passes 70000, giving B (5); anything past reference + 50000 is F.
        if (elapsedTime<=referenceTime)
        {
            grade = 7;
            gradeText="A+";
        }   
        else if (elapsedTime<=referenceTime+10000l)
        {
            grade = 6;
            gradeText ="A";
        } 
        else if (elapsedTime<=referenceTime+20000l)
        {
            grade =5;
            gradeText="B";
        } 
        else if (elapsedTime<=referenceTime+30000l)
        {
            grade =4;
            gradeText="C";
        } 
        else if (elapsedTime<=referenceTime+40000l)
        {
            grade =3;
            gradeText="D";
        } 
        else if (elapsedTime<=referenceTime+50000l)
        {
            grade =2;
            gradeText="E";
        } 
        else
        {
            grade =1;
            gradeText="F";
        }
        
        int prevGrade = 0;
        switch (level)
        {
            case (1): 
                prevGrade = game.level1Grade;

            break;

            case (2):
                prevGrade = game.level2Grade;
            break;

            case (3):
                prevGrade = game.level3Grade;
            break;

        }
        
        // Only an improvement is written, to save slot 5, 6 or 7 for levels 1 to 3;
        // game.level1Grade and its siblings are not changed here, and levels outside 1..3 save
        // nothing.
        if (grade>prevGrade)
        {
            switch (level)
            {
                case (1): 
                    game.saveData.setValue(5, grade); 
                break;
                
                case (2):                
                    game.saveData.setValue(6, grade); 
                break;
                
                case (3):
                    game.saveData.setValue(7, grade); 
                break;
            }
        }        
    }
    
    
    public void drawScoreScreen(Graphics graphics)
    {   
        try
        {
            // Positions are fractions of the canvas size, so the layout scales with the screen;
            // level is 1-based for levelNames, and scoreLabels needs at least nine entries.
            game.font.drawString(graphics,  game.scoreLabels[0] , (int)(game.getWidth()/2.0f),(int)(game.getHeight()*0.05f) , Graphics.HCENTER|Graphics.TOP);
            game.font.drawString(graphics,  game.levelNames[level-1] , (int)(game.getWidth()/2.0f),(int)(game.getHeight()*0.1f) , Graphics.HCENTER|Graphics.TOP);
            
            game.font.drawString(graphics,  game.scoreLabels[1] , (int)(game.getWidth()*0.1f),(int)(game.getHeight()*0.2f) , Graphics.LEFT|Graphics.TOP);
            game.font.drawString(graphics,  hours + "h " +minutes+"m "+seconds+"s" , (int)(game.getWidth()*0.9f),(int)(game.getHeight()*0.2f) , Graphics.RIGHT|Graphics.TOP);

            game.font.drawString(graphics,  game.scoreLabels[2] , (int)(game.getWidth()/2.0f),(int)(game.getHeight()*0.3f) , Graphics.HCENTER|Graphics.TOP);
            game.font.drawString(graphics,  game.scoreLabels[3] , (int)(game.getWidth()*0.1f),(int)(game.getHeight()*0.35f) , Graphics.LEFT|Graphics.TOP);
            game.font.drawString(graphics, enemiesKilled +"" , (int)(game.getWidth()*0.9f),(int)(game.getHeight()*0.35f) , Graphics.RIGHT|Graphics.TOP);

            game.font.drawString(graphics,  game.scoreLabels[4] , (int)(game.getWidth()*0.1f),(int)(game.getHeight()*0.4f) , Graphics.LEFT|Graphics.TOP);
            game.font.drawString(graphics, shotsFired +"" , (int)(game.getWidth()*0.9f),(int)(game.getHeight()*0.4f) , Graphics.RIGHT|Graphics.TOP);

            game.font.drawString(graphics,  game.scoreLabels[5] , (int)(game.getWidth()*0.1f),(int)(game.getHeight()*0.45f) , Graphics.LEFT|Graphics.TOP);
            game.font.drawString(graphics, grenadesThrown +"" , (int)(game.getWidth()*0.9f),(int)(game.getHeight()*0.45f) , Graphics.RIGHT|Graphics.TOP);

            game.font.drawString(graphics,  game.scoreLabels[6] , (int)(game.getWidth()/2.0f),(int)(game.getHeight()*0.6f) , Graphics.HCENTER|Graphics.TOP);
            game.font.drawString(graphics,  game.scoreLabels[7] , (int)(game.getWidth()*0.1f),(int)(game.getHeight()*0.65f) , Graphics.LEFT|Graphics.TOP);
            game.font.drawString(graphics, damageTaken +"" , (int)(game.getWidth()*0.9f),(int)(game.getHeight()*0.65f) , Graphics.RIGHT|Graphics.TOP);

            game.font.drawString(graphics,  game.scoreLabels[8]+": "+gradeText , (int)(game.getWidth()/2.0f),(int)(game.getHeight()*0.8f) , Graphics.HCENTER|Graphics.TOP);
        }
        
        catch (Exception e)
        {
            // Any failure, e.g. a level of 0, ends drawing at that point without a stack trace.
            System.out.println("Error in drawScoreScreen");
        }
            
    }
}
