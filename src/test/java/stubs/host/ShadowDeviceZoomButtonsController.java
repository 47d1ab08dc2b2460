/*
 * Host part (Robolectric, which stands in for Android): android.widget.ZoomButtonsController as on
 * a device. Robolectric's own shadow skips the constructor, so the controller has no zoom controls
 * and ReviewImage's setZoomSpeed fails; this shadow runs the real constructor, which builds them
 * from the framework's zoom_container layout, and leaves the other methods real. Registered in
 * src/test/resources/robolectric.properties.
 */
package stubs.host;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ZoomButtonsController.class)
public class ShadowDeviceZoomButtonsController {

	@RealObject
	private ZoomButtonsController m_real;

	@Implementation
	protected void __constructor__(View ownerView) {
		Shadow.invokeConstructor(ZoomButtonsController.class, m_real, ClassParameter.from(View.class, ownerView));
	}
}
