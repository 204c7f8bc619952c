/**
 * @noinspection JavaDoc
 */
class ScriptManager {

    /**
     * Run each game frame by MainCanvas on the player's animator and motion.
     */
    BytecodeScript globalScript = new BytecodeScript();

    /**
     * One script per object slot, all created up front so loadObjects can fill each.
     */
    BytecodeScript[] objects = new BytecodeScript[Globals.maxCount];
    int index;

    public ScriptManager() {
        Globals.hud = this;
        for (index = 0; index < Globals.maxCount; index++)
            objects[index] = new BytecodeScript();
    }

    public void loadScript(String scriptName) {
        globalScript.loadResource("/scripts/" + scriptName);
    }

    public void loadObjects() {
        // Loads object0.ame through object(maxCount-1).ame into the matching slot, reusing the
        // index field as the counter.
        for (index = 0; index < Globals.maxCount; index++)
            objects[index].loadResource("/scripts/object" + index + ".ame");
    }
}
