// Stand-in for jsambells.directions.ParserAbstract (directions helper library): travel modes and
// the listener that gets a route.
package jsambells.directions;

public abstract class ParserAbstract {

	public enum Mode {
		DRIVING, WALKING, BICYCLING
	}

	public interface IDirectionsListener {
		void onDirectionsAvailable(RouteAbstract route, Mode mode);

		void onDirectionsNotAvailable();
	}
}
