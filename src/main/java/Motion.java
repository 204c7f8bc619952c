/**
 * @noinspection JavaDoc
 */
class Motion {
   public int[] position = new int[2];
   public int angleIndex;
   public int speed;
   int[] lastPosition = new int[2];
   int[] delta = new int[2];

   public Motion() {
      position[0] = 0;
      position[1] = 0;
      angleIndex = 0;
      speed = 0;
   }

   public void update() {
      // Keeps the index in 0 to 126, so angleTable needs at least 254 entries read as x, y pairs.
      angleIndex %= 127;  //Angle selection
      // Step along the angle table entry, scaled down by 16:
      position[0] += (Globals.angles.angleTable[angleIndex * 2] * speed) / 16;
      position[1] += (Globals.angles.angleTable[angleIndex * 2 + 1] * speed) / 16;
      // Set Map boundaries:
      if (Globals.level == 1) constrainToMap();
      Level.originX = position[0];
      Level.originY = position[1];
      // Delta is the previous position minus the new one, so it is the negative of the movement
      // this step.
      delta[0] = lastPosition[0] - position[0];
      delta[1] = lastPosition[1] - position[1];
      // Save:
      lastPosition[0] = position[0];
      lastPosition[1] = position[1];
   }

   /**
    * cameraBounds holds the limits in pixels, compared with the player's position shifted right by
    * 4; indices 0 and 1 bound y, 2 and 3 bound x.
    */
   public void constrainToMap() {
      // A limit of -99 means no limit on that side.
      if (((Globals.world.sprites[0][0].position[0] >> 4) < Globals.cameraBounds[2])
              && (Globals.cameraBounds[2] != -99)) {
         // The view is moved by Globals.cameraStep and the player shifted back only while the
         // position stays within the renderer bounds.
         this.position[0] -= Globals.cameraStep;
         if (this.position[0] > 0)
            Globals.world.sprites[0][0].position[0] += Globals.cameraStep;
      }
      if (((Globals.world.sprites[0][0].position[0] >> 4) > Globals.cameraBounds[3]) &&
              (Globals.cameraBounds[3] != -99)) {
         this.position[0] += Globals.cameraStep;
         if (this.position[0] < Globals.renderer.width)
            Globals.world.sprites[0][0].position[0] -= Globals.cameraStep;
      }
      if (((Globals.world.sprites[0][0].position[1] >> 4) < Globals.cameraBounds[0]) &&
              (Globals.cameraBounds[0] != -99)) {
         this.position[1] -= Globals.cameraStep;
         if (this.position[1] > 0)
            Globals.world.sprites[0][0].position[1] += Globals.cameraStep;
      }
      if (((Globals.world.sprites[0][0].position[1] >> 4) > Globals.cameraBounds[1]) &&
              (Globals.cameraBounds[1] != -99)) {
         this.position[1] += Globals.cameraStep;
         if (this.position[1] < Globals.renderer.height)
            Globals.world.sprites[0][0].position[1] -= Globals.cameraStep;
      }
      // Clamp to the map:
      if (position[0] < 0) {
         position[0] = 0;
      }
      if (position[0] >= Globals.renderer.width) {

         position[0] = Globals.renderer.width - 1;
      }
      if (position[1] < 0) {
         position[1] = 0;
      }
      if (position[1] >= Globals.renderer.height) {
         position[1] = Globals.renderer.height - 1;
      }
   }
}
