/*
 * Owns four MIDI players, two for gun shots, one for a grenade explosion and one for looping
 * music, all loaded once from class resources in the constructor. Each player is realized to
 * expose its VolumeControl and prefetched, so startPlayer can rewind and start it at once.
 * setSoundOn and setSoundOff switch between full volume and stopped players and mirror the state
 * into game.soundEnabled. While sound is off, startPlayer and stopPlayer do nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager
{
    private GameCanvas game;
    public Player gunPlayer;
    public Player enemyGunPlayer;
    public Player grenadePlayer;
    public Player musicPlayer;
    /**
     * Gates startPlayer and stopPlayer; the constructor sets it after loading, then setSoundOn or
     * setSoundOff sets it again along with the game flag.
     */
    public boolean soundOn = false;
    
    private VolumeControl gunVolume;
    private VolumeControl enemyGunVolume;
    private VolumeControl grenadeVolume;
    private VolumeControl musicVolume;
    
    public SoundManager(GameCanvas game, boolean soundOn)
    {
        this.game = game;
        // Players are loaded before either switch call, since both reach into the volume controls
        // or players.
        loadGunPlayers();
        loadGrenadePlayer();
        loadMusicPlayer();
        this.soundOn = soundOn;
        if (soundOn)
        {
            setSoundOn();
        }
        else
        {
            setSoundOff();
        }
    }
    
    
    public void loadGunPlayers()
    {
        try
        {      
            InputStream lara_gun = getClass().getResourceAsStream("/lara_gun.mid");
            InputStream enemy_gun = getClass().getResourceAsStream("/enemy_gun.mid");
            gunPlayer = Manager.createPlayer(lara_gun,"audio/midi");
            // A loop count of 1 plays the clip once per start, while the music player's -1 loops
            // until stopped.
            gunPlayer.setLoopCount(1); 
            enemyGunPlayer = Manager.createPlayer(enemy_gun,"audio/midi");
            enemyGunPlayer.setLoopCount(1);
            // Controls are only available after realize, and prefetch then acquires resources so a
            // later start has less delay.
            gunPlayer.realize();
            enemyGunPlayer.realize();
            gunVolume = (VolumeControl)gunPlayer.getControl("VolumeControl");
            enemyGunVolume = (VolumeControl)enemyGunPlayer.getControl("VolumeControl");
            gunPlayer.prefetch();
            enemyGunPlayer.prefetch();
            lara_gun.close(); lara_gun = null;
            enemy_gun.close(); enemy_gun = null;
            System.out.println("Guns players created");
        }
        catch (Exception e)
        {
            System.out.println("Error in loadGunPlayer");
            e.printStackTrace();
        }    
    }
    
    public void loadGrenadePlayer()
    {
        try
        {
            InputStream grenade_explosion =
                    getClass().getResourceAsStream("/grenade_explosion.mid");
            grenadePlayer = Manager.createPlayer(grenade_explosion,"audio/midi");
            grenadePlayer.setLoopCount(1);
            grenadePlayer.realize();
            grenadeVolume = (VolumeControl)grenadePlayer.getControl("VolumeControl");
            grenadePlayer.prefetch();
            // The grenade player is started once at volume 0 and stopped at once, so this first
            // run is silent and setSoundOn later raises the level of no running explosion.
            grenadePlayer.setMediaTime(0);
            grenadeVolume.setLevel(0);
            grenadePlayer.start();
            grenadePlayer.stop();
            grenade_explosion.close(); grenade_explosion = null;
        }
        catch (Exception e)
        {
            System.out.println("Error in loadGrenadePlayer");
            e.printStackTrace();
        }   
    }   
    
   
    private void loadMusicPlayer()
    {
        try
        {
            InputStream theme1 = getClass().getResourceAsStream("/theme1.mid");
            musicPlayer = Manager.createPlayer(theme1,"audio/midi");
            musicPlayer.setLoopCount(-1);
            musicPlayer.realize();
            musicVolume = (VolumeControl)musicPlayer.getControl("VolumeControl");
            musicPlayer.prefetch();
            theme1.close(); theme1 = null;
            System.out.println("Music player created");
        }
        catch (Exception e)
        {
            System.out.println("Error in loadMusicPlayer");
            e.printStackTrace();
        }
    }
   
    public void setSoundOn()
    {
        try
        {
            System.out.println("setSoundOn");
            // VolumeControl levels run from 0 to 100 and larger values are capped at 100, so each
            // player ends at full volume.
            musicVolume.setLevel(20000);
            grenadeVolume.setLevel(20000);
            enemyGunVolume.setLevel(20000);
            gunVolume.setLevel(20000);
            soundOn = true;
            // An exception on any earlier step, e.g. a control left null by a failed load, skips
            // the flag updates here.
            game.soundEnabled = true;
        }
        catch (Exception e)
        {
            System.out.println("Error in setSoundOn");
        }
    }
   
    
    public void setSoundOff()
    {
        try
        {
            System.out.println("soundoff called");
            // Sound off stops the players but leaves their volume levels as they are; soundOn
            // false then blocks new starts.
            musicPlayer.stop();
            grenadePlayer.stop();
            enemyGunPlayer.stop();
            gunPlayer.stop();
            soundOn = false;
            game.soundEnabled = false;
        }
        catch (Exception e)
        {
            System.out.println("Error in setSoundOff");
        }
    }
   
    
    /**
     * Stops every player regardless of soundOn and leaves both flags alone, so sound resumes on
     * the next startPlayer.
     */
    public void stopAllPlayers()
    {
        try
        {
            musicPlayer.stop();
            grenadePlayer.stop();
            enemyGunPlayer.stop();
            gunPlayer.stop();
        }
        catch (Exception e)
        {
            System.out.println("Error in stopAllPlayers");
        }
    }
    
    
    public void startPlayer(Player player)
    {
        if (!soundOn)
        {
            return;
        }
        
        try
        {
            // An explosion cuts off both gun clips first; a null player throws here and the catch
            // swallows it.
            if (player.equals(grenadePlayer))
            {
                enemyGunPlayer.stop();
                gunPlayer.stop();
            }
            // Rewinding lets a repeated call replay the clip from the start instead of resuming
            // where it stopped.
            player.setMediaTime(0);
            player.start();
        }
        
        catch (Exception e)
        {
            System.out.println("Error in PlayerStart");
        }
    }
   
    public void stopPlayer(Player player)
    {
        if (!soundOn)
        {
            return;
        }
        
        try
        {
            if (player == null)
            {
                return;
            }
            
            // Only a running player is stopped; one already stopped or only prefetched is left as
            // is.
            if (player.getState()==Player.STARTED)
            {
                player.stop();
            }
        }
        
        catch (Exception e)
        {
            System.out.println("Error in stoPlayer");
        }
    }
}
