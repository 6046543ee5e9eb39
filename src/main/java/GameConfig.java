/*
 * Holds the game's tuning values as static fields and fills them from a key/value resource. init
 * creates the single private instance, which loadGlobals uses only to reach getResourceAsStream.
 * loadGlobals must therefore run after init: with a null instance the lookup throws, the catch at
 * the end swallows it, and every field keeps its earlier value. loadGlobals parses the resource
 * with ConfigParser, then reads each setting through getInt or getDouble, which fall back to a
 * built-in default.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Service class to handle basic settings
 * 
 */
public class GameConfig {
    
    /**
     * Set once by init and never replaced; loadGlobals reads it to obtain a Class for the resource
     * lookup.
     */
    private static GameConfig instance = null;
    /**
     * All settings below stay at Java's zero defaults until loadGlobals reaches their assignments.
     */
    public static float distanceToCamMax;
    public static float maxFallHeight;
    public static int laraMaxLife;
    public static float cameraTilt;
    public static float cameraShift;
    public static float cameraTiltSpeed;
    public static float cameraFollowVeryH;
    public static float cameraFollowH;
    public static float cameraFollowL;
    public static float cameraFollowDownH;
    public static float cameraFollowDownL;
    public static int cameraShiftDelay;
    public static float cameraFollowDownDistance;
    public static float cameraTiltDownSpeed;    
    public static int cameraTiltDownDelay;
    public static float cameraTiltDown;
    public static int cameraWaitTime;
    public static float yariDistance;
    public static int yariDamage;
    public static float laraGunDistance;
    public static int laraGunDamage;
    public static float fallRocksDistance;
    public static int rocksDamage;
    public static float poisonDistance;
    public static int poisonDamage;
    public static int fangsDamage;
    public static int laserDamage;
    public static int gunDamage;
    public static float gunDistance;
    public static float spawnDistance;
    /**
     * Several long settings, this one included, are filled through getInt, so their values are
     * limited to the int range.
     */
    public static long gunDelay;
    public static long gunReloadDelay;
    public static int bulletCount;
    public static int explosiveBulletCount;
    public static int burstMax;
    public static long gunBurstDelay;
    public static float yakuzaShootingHeight; 
    public static float yakuzaShootingHeightCrouch; 
    public static int yakuzaOneDamage; 
    public static int yakuzaTwoDamage; 
    public static int yakuzaThreeDamage; 
    public static int takaDamage; 
    public static int yakuzaOneLife; 
    public static int yakuzaTwoLife; 
    public static int yakuzaThreeLife; 
    public static int takamotoLife;
    public static long yakSwitchingDelay;
    public static long yakWaitingDelay;
    public static long yakAlertDelay;
    public static long yakGroggyDelay;
    public static float yakRoundtripRadius;
    public static float yakBulletSpeed;
    public static float enemyScale;
    public static long laraMaxCrouchDelay;
    public static float takaMinDistance;
    public static int takaMaxLifeLostBeforeFlee;
    public static int rutlandLife;
    public static int rutlandDamage;
    public static int grenadeDamage;
    public static float grenadeDistance;
    public static long grenadeDelay;
    public static int grenadeBounces;
    public static int grenadeTime;
    public static float grenadeRadius;
    public static float grenadeMinDistance;
    public static float laraBulletSpeed;
    
    public static int maxLevel;
    public static int sound;
    public static int vibration;
    public static int techTeam;
    public static long level1ReferenceTime;
    public static long level2ReferenceTime;
    public static long level3ReferenceTime;
    
    public static int spareInt;

    
    /*
     * Constructor does nothing; the instance is created by init() and is
     * only used to load resources. The settings are static fields.
     */
    private GameConfig() {}
    
    
    /**
     * Synchronized and guarded by the null check, so repeated or concurrent calls create only one
     * instance.
     */
    public final static synchronized void init() {
        if(null==instance) {
                instance = new GameConfig();
        }
    }
    
    
    /**
     * path is passed straight to getResourceAsStream, so a path starting with '/' is resolved from
     * the classpath root.
     */
    public static void loadGlobals(String path) {
        // global settings
    	int posi = 0;
        try {
            // A new parser is made on every call, so reloading with a resource that omits a key
            // resets that setting to its default rather than keeping the previous value.
            ConfigParser cProps = new ConfigParser();
            // a missing resource gives no stream, and every setting takes its default
            InputStream in = instance.getClass().getResourceAsStream( path );
            // Only a non-null stream is wrapped; load then reads it one byte at a time through
            // read().
            DataInputStream is = (null == in) ? null : new DataInputStream( in );
            if (null != is) {
                try {
                    cProps.load(is);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A value that fails to parse takes its default, and the settings after it still load.
            distanceToCamMax = (float)getDouble(cProps,"DistanceToCamMax",70f);
            laraGunDistance = (float)getDouble(cProps,"LaraGunDistance", 5f);
            // Key lookups are case-sensitive and must match the spellings used here exactly,
            // including names that differ from the field names, such as GrenadeNbRebonds or
            // RafaleMax.
            laraGunDamage = getInt(cProps,"LaraGunDamage", 10);
            yariDamage = getInt(cProps,"YariDamage", 10);
            yariDistance = (float)getDouble(cProps,"YariDistance", 5f);
            rocksDamage = getInt(cProps,"RocksDamage", 10);
            fallRocksDistance = (float)getDouble(cProps,"FallRocksDistance", 5f);
            poisonDamage = getInt(cProps,"PoisonDamage", 10);
            poisonDistance = (float)getDouble(cProps,"PoisonDistance", 5f);
            fangsDamage = getInt(cProps,"FangsDamage", 10);
            laserDamage = getInt(cProps,"LaserDamage", 45);
            gunDamage = getInt(cProps,"GunDamage", 10);
            grenadeDamage = getInt(cProps,"GrenadeDamage", 30);
            grenadeDistance= (float)getDouble(cProps,"GrenadeDistance", 2f);
            // A delay above 2147483647 in the resource fails int parsing and falls back to 10000.
            grenadeDelay = getInt(cProps,"GrenadeDelay", 10000);
            grenadeBounces= getInt(cProps,"GrenadeNbRebonds", 3);
            grenadeTime = getInt(cProps,"GrenadeTime", 3000);
            grenadeRadius = (float)getDouble(cProps,"GrenadeRayon", 0.5f);
            grenadeMinDistance = (float)getDouble(cProps,"GrenadeMinDistance", 2f);
            gunDistance = (float)getDouble(cProps,"GunDistance", 5f);
            spawnDistance = (float)getDouble(cProps,"SpawnDistance", 8f);
      
            gunDelay = getInt(cProps,"GunDelay", 1500);
            yakBulletSpeed = (float)getDouble(cProps,"YakBulletSpeed", 2f);
            laraBulletSpeed = (float)getDouble(cProps,"LaraBulletSpeed", 3f);
            enemyScale = (float)getDouble(cProps,"EnnemyScale", 1f);
            maxFallHeight= (float)getDouble(cProps,"MaxFallHeight", 5f);
            laraMaxLife = getInt(cProps,"LaraMaxLife", 100);
            cameraTilt = (float)getDouble(cProps,"CameraTilt", 20f);
            cameraShift = (float)getDouble(cProps,"CameraShift", -0.5f);            
            cameraTiltSpeed = (float)getDouble(cProps,"CameraTiltSpeed",1f);
            cameraFollowVeryH = (float)getDouble(cProps,"CameraFollowVeryH",3f);
            cameraFollowH = (float)getDouble(cProps,"CameraFollowH",2f);
            cameraFollowL = (float)getDouble(cProps,"CameraFollowL",1.5f);
            // The float default 0.3f widens to the double 0.30000001192092896, which
            // String.valueOf writes and getDouble parses back exactly, so the cast to float
            // returns 0.3f again.
            cameraFollowDownH = (float)getDouble(cProps,"CameraFollowDownH",0.3f);
            cameraFollowDownL = (float)getDouble(cProps,"CameraFollowDownL",0.1f);
            cameraShiftDelay =getInt(cProps,"CameraShiftDelay",600);
            cameraFollowDownDistance =(float) getDouble(cProps,"CameraFollowDownDistance",2f);
            // The int literal 5 is widened to the double 5.0, so the default string is "5.0".
            cameraTiltDown = (float) getDouble(cProps, "CameraTiltDown", 5);
            cameraTiltDownSpeed = (float) getDouble(cProps,"CameraTiltDownSpeed", 1f);
            cameraTiltDownDelay = getInt(cProps, "CameraTiltDownDelay", 1000);
            cameraWaitTime = getInt(cProps, "CameraWaitTime", 1000);
            gunReloadDelay = getInt(cProps,"GunReloadDelay",2000);
            bulletCount = getInt(cProps,"NmbrBullets",6);
            explosiveBulletCount = getInt(cProps,"NmbrExploBullets",16);
            burstMax= getInt(cProps,"RafaleMax",2);
            yakuzaShootingHeight = (float)getDouble(cProps,"YakuzaShootingHeight",1.5f);
            yakuzaShootingHeightCrouch = (float)getDouble(cProps,"YakuzaShootingHeightCrouch",0.6f);
            yakuzaOneLife= getInt(cProps,"YakuzaOneLife",20);
            yakuzaTwoLife= getInt(cProps,"YakuzaTwoLife",30);
            yakuzaThreeLife= getInt(cProps,"YakuzaThreeLife",40);
            yakuzaOneDamage = getInt(cProps,"YakuzaOneDamage",10);
            yakuzaTwoDamage = getInt(cProps,"YakuzaTwoDamage",10);
            yakuzaThreeDamage = getInt(cProps,"YakuzaThreeDamage",10);
            takamotoLife = getInt(cProps,"TakamotoLife",150);
            rutlandLife = getInt(cProps,"RutlandLife",200);
            takaDamage= getInt(cProps,"TakaDamage",20);
            rutlandDamage= getInt(cProps,"RutlandDamage",20);
            yakSwitchingDelay= getInt(cProps,"YakSwitchingDelay",1500);
            yakWaitingDelay= getInt(cProps,"YakWaitingDelay",1500);
            yakAlertDelay= getInt(cProps,"YakAlertDelay",4000);
            yakGroggyDelay= getInt(cProps,"YakGroggyDelay",1500);
            yakRoundtripRadius= (float)getDouble(cProps,"YakRoundtripRadius",2f);
            gunBurstDelay= getInt(cProps,"GunRafaleDelay",500);
            laraMaxCrouchDelay= getInt(cProps,"LaraMaxCrouchDelay",2000);
            takaMinDistance= (float)getDouble(cProps,"TakaMinDistance",5f);
            takaMaxLifeLostBeforeFlee=getInt(cProps,"TakaMaxLifeLostBeforeFlee",50);
            
            maxLevel = getInt(cProps,"MaxLevel",0);
            sound = getInt(cProps,"Sound",0);
            vibration = getInt(cProps,"Vibration",1);
            techTeam = getInt(cProps,"TechTeam",1);
            // Each reference time falls back to 5000 on its own, so one bad entry leaves the other
            // two as given.
            level1ReferenceTime = getInt(cProps,"Level1ReferenceTime",5000);
            level2ReferenceTime = getInt(cProps,"Level2ReferenceTime",5000);
            level3ReferenceTime = getInt(cProps,"Level3ReferenceTime",5000);
        } catch (Exception e) {
                // Settings assigned before the exception keep their new values and the rest keep
                // whatever they held before; nothing is rethrown.
                System.out.println( "Error in globals" );
                System.out.println("posError: "+posi);
        }

    }
    
    /**
     * The default is turned into a string and parsed back, so present and absent keys share one
     * path. A value with surrounding spaces or a decimal point does not parse and gives the
     * default.
     */
    private static int getInt(ConfigParser cProps, String key, int defValue) {
        // With the key absent, the default 10 becomes "10" and parses back to 10; with "-3"
        // stored, the result is -3.
        try {
            return Integer.valueOf(cProps.getProperty(key, String.valueOf(defValue))).intValue();
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static double getDouble(ConfigParser cProps, String key, double defValue) {
        try {
            // Double.valueOf trims leading and trailing whitespace, unlike Integer.valueOf in
            // getInt, and also accepts forms such as "1e3", "NaN" or "Infinity"; a value such as
            // "2,5" fails and gives the default.
            return Double.valueOf(cProps.getProperty(key, String.valueOf(defValue))).doubleValue();
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
