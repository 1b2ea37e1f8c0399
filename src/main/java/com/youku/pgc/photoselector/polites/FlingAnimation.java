/*
 * Decays a fling: each update moves by velocity times elapsed seconds through the listener, then
 * multiplies both velocities by factor.
 */
package com.youku.pgc.photoselector.polites;

public class FlingAnimation implements Animation {
	
	private float velocityX;
	private float velocityY;
	
	private float factor = 0.95f;
	
	private float threshold = 10f;
	
	private FlingAnimationListener listener;
	
	@Override
	public boolean update(GestureImageView view, long duration) {
		
		float scale = duration / 1000f;
		float distX = velocityX * scale;
		float distY = velocityY * scale;
		
		velocityX = velocityX * factor;
		velocityY = velocityY * factor;
		
		// Both axes must stay above threshold, so a fling with zero Y velocity stops after one
		// step. With 1000 px/s and 16 ms, the step moves 16 px and the velocity becomes 950.
		boolean continues = (Math.abs(velocityX) > threshold) && (Math.abs(velocityY) > threshold);
		
		if (listener != null) {
			listener.onMove(distX, distY);
			if (!continues) listener.onComplete();
		}
		
		return continues;
	}
	
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}
	
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}
	
	public void setFactor(float factor) {
		this.factor = factor;
	}
	
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
