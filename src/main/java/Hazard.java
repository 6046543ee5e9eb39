/*
 * Simulates one reusable projectile that travels along Z and stops when it passes its range,
 * crosses a target, crosses a blocking floor segment or crosses an up-slope. The constructor puts
 * a hidden copy of the sprite and a hidden impact marker into the world. spawn places the shot and
 * records which side of each target it starts on. Each update call turns elapsed time into a step,
 * tests collisions against the position after that step, and moves only if nothing was hit. With
 * the vertical flag set it tests against game objects, otherwise against the player; shiftTime
 * moves its timestamps past a pause.
 */
import javax.microedition.m3g.Mesh;

public class Hazard{
	public GameCanvas game;
	
	public boolean active = false;
	public boolean scaled;
	
	public int playerId;
	
	private float startZ;
	private float posX, posY, posZ;
	
	private int targetCount;
	/**
	 * Index 0 belongs to the player and index i+1 to object i. A value of 1 means the target's
	 * edge (z + depth) lies beyond the shot, and 2 means it lies at or behind it. A hit is found
	 * when the next position reaches the edge from the recorded side.
	 */
	private int[] sideFlags;//1: forward, 2:backward;
	
	private float range, step;
		
	private long spawnTime, lastUpdate;
	
	private float speed;
	private int direction;
	
	private Mesh node;
	private boolean vertical;//tirat per lara;
	private LevelObject host;
	private long shownAt, hideDelay;
	private Mesh marker;
	
	/**
	 * For a non-vertical shot, host must be non-null because its kind picks the range. The node
	 * and the marker stay in the world and are only shown or hidden, so one instance serves many
	 * spawns.
	 */
	public Hazard(Mesh sprite, GameCanvas game, boolean vertical, LevelObject host, int playerId){
		try{
			this.game = game;
			this.playerId = playerId;
			node = (Mesh)sprite.duplicate();
			node.setRenderingEnable(false);
			game.world.addChild(node);
			this.vertical = vertical;
			if(vertical){//tirat per player
				this.host = null;
				range = GameConfig.laraGunDistance;
				speed = GameConfig.laraBulletSpeed;
			}else{ //tirat per un monstre
				this.host = host;
				speed = GameConfig.yakBulletSpeed;
				if(host.kind != 100) range = GameConfig.gunDistance;
				else range = GameConfig.yariDistance;
			}
			marker = (Mesh)game.objects.template.duplicate();
			game.world.addChild(marker);
			marker.setRenderingEnable(false);
			hideDelay = 50;
			// The extra slot for the player keeps sideFlags aligned with the object list shifted
			// by one.
			targetCount = game.objectCount+1;//player+objects;
			sideFlags = new int[targetCount];
			
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * startZ anchors the range limit. The side flags are filled before the first update, so the
	 * first collision test already knows which side each target is on.
	 */
	public void spawn(float x, float y, float z, int direction){
			posX = x;
			posY = y;
			posZ = startZ = z;
			//actualizar estados laterales
			if(!vertical){
				if(game.playerZ + game.playerDepth > posZ) sideFlags[0] = 1;
				else sideFlags[0] = 2;
			}else{
				for(int i=0; i < targetCount-1; i++){
					if((game.objects.list[i].z + game.objects.list[i].depth) > posZ) sideFlags[i+1] = 1;
					else sideFlags[i+1] = 2;
				}
			}
			node.setTranslation(posX, posY, posZ);
			node.setRenderingEnable(true);
			this.direction = direction;
			active = true;
			spawnTime = System.currentTimeMillis();
			lastUpdate = spawnTime; 
		}
	
	public void update(){
		// Elapsed time is in seconds and the sign of direction sets the way along Z. For example,
		// 50 ms at speed 20 gives a step of 1.0 times direction.
		float deltaTime = (System.currentTimeMillis() - lastUpdate)/1000f;
		step = direction*(speed * deltaTime);
		lastUpdate = System.currentTimeMillis();
		
		// Range limit: once the shot would be more than range from startZ, it vanishes without
		// a collision check.
		if(Math.abs(posZ + step -startZ) > range) {
			active = false;
			node.setRenderingEnable(false);
		}
		else{
			// Collision is tested against posZ + step before moving. The side flags are then
			// refreshed at the position the shot is leaving.
			if(!checkCollision()){
				updateSides(); 
				posZ += step;
				node.setTranslation(posX, posY, posZ);
				}
			}
		}
	
	public boolean isActive(){
		return active;
	}
	
	private void updateSides(){
		try{
			if(!vertical){
				if(game.playerZ + game.playerDepth > posZ)sideFlags[0] = 1;
				else sideFlags[0] = 2;
			}else{
				for(int i=0; i < targetCount-1; i++){
					if(game.objects.list[i] != null && game.objects.list[i].isAlive()){
						if((game.objects.list[i].z + game.objects.list[i].depth) > posZ) {sideFlags[i+1] = 1; }
						else {sideFlags[i+1] = 2; }
					}
				}
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Returns true at the first hit and deactivates the shot. Targets (objects or the player) are
	 * tested first, then floor segments, then slopes. Any exception is printed and the result is
	 * false.
	 */
	private boolean checkCollision(){
		boolean collision = false;
		try{
			float nextPos = posZ + step;
			
			if(vertical){//vs object;
				for(int i = 0; i < game.objectCount; i++){
					if(game.objects.list[i].isAlive()){
						float enemyY = game.objects.list[i].y;
						float enemyZ = game.objects.list[i].z + game.objects.list[i].depth;
						
						float mDuckHeight = 1.17f; //agachat
						float mJumpHeight = 1.715f; //saltat
						int typeId = game.objects.list[i].typeId;

						// A target is hit only when posY lies in the band from its y up to y +
						// height, and that height depends on its type or frame.
						float objectHeight = 0;
						
						if(typeId == 22){
		  					  // The object's height follows its frame. Type 22 falls from 1.715
		  					  // to 1.17, so halfway through its range gives 1.4425; type 23 rises
		  					  // the other way.
		  					  objectHeight = mJumpHeight - ((float)(game.objects.list[i].frame - GameCanvas.tileRange[typeId*2])/(float)(GameCanvas.tileRange[typeId*2 + 1] - GameCanvas.tileRange[typeId*2 ])) * (mJumpHeight - mDuckHeight);
						}else if(typeId == 23){
		  					  objectHeight = mDuckHeight + (((float)(game.objects.list[i].frame- GameCanvas.tileRange[typeId*2]) / (float)(GameCanvas.tileRange[typeId*2 + 1] - GameCanvas.tileRange[typeId*2]))) * (mJumpHeight - mDuckHeight);
						}else if(typeId == 57 || typeId == 32 || typeId == 60 ||typeId == 78 || 
								 typeId == 76 || typeId == 77 || typeId == 58 || typeId == 59){
							objectHeight = mDuckHeight;
						}else{
							objectHeight = mJumpHeight;
						}					
						
						if(posY >= enemyY && posY <= enemyY + objectHeight){
							// For example, with an edge at 10 and posZ at 9 the flag is 1, and a
							// step of 1.5 gives nextPos 10.5, which is at least 10, so it is a
							// hit.
							if(sideFlags[i+1] == 2 && nextPos <= enemyZ){
								collision = true;
							}
							if(sideFlags[i+1] == 1 && nextPos >= enemyZ){
								collision = true;
							}
						}
						if(collision){
							// Objects are killed outright when the shot's direction differs from
							// the object's side or the object is triggered or done. Otherwise only
							// kinds 99 and 100 are killed, and the rest are hit.
							if(direction != game.objects.list[i].side || game.objects.list[i].triggered || game.objects.list[i].done){
								game.objects.list[i].kill(playerId);
							}
							else{
								if(game.objects.list[i].kind == 99 || game.objects.list[i].kind == 100){
									game.objects.list[i].kill(playerId);
								}
								else{
									game.objects.list[i].hit(playerId);
								}
							}
							deactivate();
							return true;
						}
					}
				}
			}else{//vs player;
				float playerBottom = game.playerY;
				float playerZ2 = game.playerZ + game.playerDepth;
				float mDuckHeight = 1.17f; //agachat
				float mJumpHeight = 1.715f; //saltat
				
				int typeId = game.playerTile;
				// tileRange holds two entries per tile, the first and last frame of its range.
				// tileProgress's place in that range sets the height for tiles 22 and 23.
				int rangeFrom = GameCanvas.tileRange[game.playerTile*2];
				int rangeTo = GameCanvas.tileRange[game.playerTile*2 + 1];

				float playerHeight = 0;
				
				switch(typeId){
				  case 32:
				  case 11:
				  case 57:
				  case 58:
				  case 59:
					  playerHeight = mDuckHeight;
					  break;
				  case 0:
				  case 2:
				  case 8:
				  case 34:
					  playerHeight = mJumpHeight;
					  break;
				  case 22:
					  playerHeight = mJumpHeight -  ((float)(game.tileProgress - rangeFrom) / (float)(rangeTo - rangeFrom)) * (mJumpHeight - mDuckHeight);
					  break;
				  case 23:
					  // For example, with a range of 10 to 20 and progress 12.5, the fraction is
					  // 0.25, so the height is 1.17 + 0.25 × 0.545 = 1.30625.
					  playerHeight = mDuckHeight + ((float)(game.tileProgress - rangeFrom) / (float)(rangeTo - rangeFrom)) * (mJumpHeight - mDuckHeight);
					  break;
				  case 33:
				  case 12:
				  default: playerHeight = mJumpHeight;

				}
				
				if(posY >= playerBottom && posY <= playerBottom + playerHeight){
					
					if(sideFlags[0] == 2 && nextPos <= playerZ2) collision = true;
					if(sideFlags[0] == 1 && nextPos >= playerZ2) collision = true;
				}
				
				// within a second of the last hit the shot flies on, and the checks below see only
				// the map
				if(collision && System.currentTimeMillis() - game.playerLastHit > 1000){
		            game.objects.hitPlayer(playerId);

		            // hitPlayer is always called on a counted hit. The extra 50 damage applies
		            // only when life is below the maximum, the tile is one of those listed, and
		            // the shot's direction differs from the player's.
		            if(game.playerLife!=GameConfig.laraMaxLife && (game.playerTile == 0 || game.playerTile == 2 || game.playerTile == 82 || game.playerTile == 83 || game.playerTile == 81) && direction != game.objects.playerDirection) game.damagePlayer(50);
					deactivate();
					return true; //end of this method
				}
				// Cleared so that a player hit ignored during the cooldown is not taken as a map
				// hit below.
				collision = false;
			}
			   //check collisions with normal map
			   int floorSide = 0;
			   float floorDistance = 0;
			   // Each segment has 12 ints and 5 floats, with floats 0 to 3 read as Z1, Y1, Z2, Y2.
			   // Only type 0, or type 3 with subtype 7 or 8, stops shots.
			   for(int i = 0; i < game.floorSegmentCount; i++){
				   int floorType = game.floorSegments[i*12 + 0];
				   int floorSubtype = game.floorSegments[i*12 + 4];
				   if(floorType != 0 && !((floorType==3) && (floorSubtype==7 || floorSubtype==8))) continue;
				   float floorZ1 = game.floorSegmentFloats[i*5 + 0];
				   float floorZ2 = game.floorSegmentFloats[i*5 + 2];
				   float floorY2 = game.floorSegmentFloats[i*5 + 3];
				   float floorY1 = game.floorSegmentFloats[i*5 + 1];
				   if(posY <= floorY2 && posY >= floorY1){
					   // floorSide becomes 1 when the step crosses Z1 moving up or Z2 moving down,
					   // and only then is a marker shown. When posZ sits exactly on an edge,
					   // several tests can match and the last one wins.
					   if(posZ <= floorZ1 && nextPos >= floorZ1){floorSide = 1; floorDistance = floorZ1; collision = true;}
					   if(posZ <= floorZ2 && nextPos >= floorZ2){floorSide = 0; floorDistance = floorZ2; collision = true;}

					   if(posZ >= floorZ2 && nextPos <= floorZ2){floorSide = 1; floorDistance = floorZ2; collision = true;}
					   if(posZ >= floorZ1 && nextPos <= floorZ1){floorSide = 0; floorDistance = floorZ1; collision = true;}
				   }
				   if(collision){

					   //vs barrel;
					   if(floorType == 3 && floorSubtype == 7){
						   game.soundManager.startPlayer(game.soundManager.grenadePlayer);

						   // Subtype 70 no longer passes the filter above, so this segment stops
						   // no further shots.
						   game.floorSegments[i*12 + 4] = 70;
					   }
					    
					   if(floorSide!=0) showMarker(posX, posY, floorDistance);
					   deactivate();
					   return true;
				   }
			   }
			  
			   
			float slopeZ1 = 0;
			float slopeZ2 = 0;
			float slopeX1 = 0;
			float slopeX2 = 0;
			float slopek = 0;
			float slopeb = 0;
			///check collisions with Slopes map
			for(int i = 0; i < game.slopeCount; i++){
				   int slopeType = game.slopeInts[i*3 + 0];
				   if(slopeType!=5 )
					   continue;
				   slopeX1 = game.slopeFloats[i*4 + 0];
				   slopeX2 = game.slopeFloats[i*4 + 1];
				   slopeZ1 = game.slopeFloats[i*4 + 2];
				   slopeZ2 = game.slopeFloats[i*4 + 3];
				   // The line z = k·x + b passes through (X1, Z1) and (X2, Z2); its x entries are
				   // compared with posZ and its z entries with posY. For example, X from 0 to 4
				   // and Z from 0 to 2 give k = 0.5 and b = 0. Then posY 1, posZ 1.5 and nextPos
				   // 2.5 give (1 − 0.75)(1 − 1.25) < 0, so the shot stops.
				   slopek = (slopeZ2 - slopeZ1) / (slopeX2 - slopeX1);
				   slopeb = (slopeZ1*slopeX2 - slopeZ2*slopeX1) / (slopeX2 - slopeX1);
				   //box collision;
				   if(posY <= (slopeZ2 > slopeZ1? slopeZ2 : slopeZ1) && posY >= (slopeZ2 > slopeZ1 ? slopeZ1 : slopeZ2)){
					   if((posZ <= slopeX2 && posZ >= slopeX1) || (nextPos <= slopeX2 && nextPos >= slopeX1)){
						   if((direction == 1  && slopeZ2 > slopeZ1) || (direction == -1  && slopeZ2 < slopeZ1)){
								// The shot stops when the slope's heights at posZ and at nextPos lie on
								// either side of posY, so the step crosses the slope.
								float formula = slopek* posZ +slopeb;
								if((posY - formula)*(posY - (slopek* nextPos +slopeb)) <= 0){
									deactivate();
									return true;
								   }

					   		}
						}
				   	}
				}
			
		}catch(Exception e){e.printStackTrace();}
		return false;
	}
	
	/**
	 * The scale is only ever set to 2 here and never reset, so once scaled is true, later markers
	 * stay doubled.
	 */
	private void showMarker(float x, float y, float z){
		marker.setTranslation(x, y, z);
		if (scaled){
			marker.setScale(2 , 2 , 2);
		}
		marker.setRenderingEnable(true);
		shownAt = System.currentTimeMillis();
	}
	
	/**
	 * Must be called repeatedly by the owner; the marker hides only after more than hideDelay (50
	 * ms) since showMarker.
	 */
	public void hideMarker(){
		if(System.currentTimeMillis() - shownAt > hideDelay ) marker.setRenderingEnable(false);
	}
	
	private void deactivate(){
		active = false;
		node.setRenderingEnable(false);
	}
	
	/**
	 * Shifting both stamps by the paused time keeps the next step from jumping by that time.
	 */
	public void shiftTime(long delta){
		spawnTime += delta;
		lastUpdate += delta;
	}
}
