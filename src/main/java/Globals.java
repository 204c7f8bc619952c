// The name most subsystems use for the shared GameState statics.
class Globals extends GameState {
}
