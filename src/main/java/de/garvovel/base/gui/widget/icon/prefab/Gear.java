/*
 * Draws a gear as one closed path around the centre, one tooth per step of 360/points degrees
 * starting at angleDeg, and can clear a central hole in the background colour. Each tooth adds a
 * left foot, a tip, and a right foot. The tip is made of two bevel arcs or two sharp corners. The
 * feet are concave notch arcs when Notch yields a positive radius, otherwise straight base
 * corners. Notch is recomputed from the current sizes at the start of every draw, before the tooth
 * loop reads it.
 */
package de.garvovel.base.gui.widget.icon.prefab;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.paint.PathPainter;

public class Gear implements IconID
{
	/**
	 * Scratch geometry overwritten at the start of each draw and read only within it.
	 */
	private final Notch notch = new Notch();

	private final int points;
	private final float angleDeg;
	private final float toothWidth;
	private final float toothHeight;
	private final float toothBevel;
	private final float notchBevel;
	private final float holeRadius;
	private final float tiltDeg;


	public Gear(int points, float angleDeg, float tiltDeg, float w, float h, float bevel, float nBevel, float hole)
	{
		this.points = points;
		this.angleDeg = angleDeg;
		this.toothWidth = w;
		this.toothHeight = h;
		this.toothBevel = bevel;
		this.notchBevel = nBevel;
		this.holeRadius = hole;
		this.tiltDeg = tiltDeg;
	}

	@Override
	public void setup(Params params)
	{
		params.applySize();
	}

	@Override
	public void draw(Painter painter, Params params)
	{
		final int cX = params.cx();
		final int cY = params.cy();

		final float stepDeg = 360f / points;
		final float tiltRad = (float) Math.toRadians(tiltDeg);
		// The tips reach this radius from the centre; the tooth base lies toothHeight further in.
		final float gearRadius = params.scale(0.48f);
		final float halfToothDiameter = params.even(toothWidth) / 2f;
		final float toothHeight = params.round(this.toothHeight);

		float tmpDiameterToClosestPoint = toothHeight;
		float innerHalfTriangle = halfToothDiameter;

		if (tiltDeg > 0)
		{
			// With tilt, the slanted flank from foot to tip is toothHeight/cos(tilt) long. Its
			// other leg, toothHeight*tan(tilt), widens the half base. Example: toothHeight 4 and
			// tilt 45 give a flank of about 5.66 and a base half-width larger by 4.
			tmpDiameterToClosestPoint = toothHeight / (float) Math.cos(tiltRad);
			final float clsPointSide = calculateRightOppositeSide(tmpDiameterToClosestPoint, toothHeight);
			innerHalfTriangle += clsPointSide;
		}

		final float outerTriangleAngle = 90f - tiltDeg;
		final float halfToothLegsAngliRad = (float) Math.toRadians((180f - outerTriangleAngle) / 2f);
		// The bevel length is the toothBevel fraction of the shorter of the half tip width and the
		// flank, so 1 spans that whole side.
		final float toothBevel = Math.min(halfToothDiameter, tmpDiameterToClosestPoint) * this.toothBevel;
		// The arc centre lies on the bisector of the corner between tip edge and flank, so the
		// radius is bevel*tan((180-outer)/2). With tilt 0 the corner is 90 degrees, tan 45 is 1,
		// and the radius equals the bevel length.
		final float toothBevelRefDiameter = toothBevel * (float) Math.tan(halfToothLegsAngliRad);
		// Moving the arc centres in by their radius makes the arcs touch the tip circle at
		// gearRadius. bevelCArm shifts them sideways to the half width less the bevel.
		final float inRadius = gearRadius - toothBevelRefDiameter;
		final float bevelCArm = halfToothDiameter - toothBevel;
		final float footRadius = gearRadius - toothHeight;

		// Must run before the loop, since every tooth reads the notch radius, offsets and angles.
		notch.setup(footRadius, innerHalfTriangle, this.notchBevel, stepDeg, tiltDeg);

		final PathPainter path = painter.path();
		path.begin();
		for (int i = 0; i < points; ++i)
		{
			final float angleDeg = this.angleDeg + i * stepDeg;
			final float angleRad = (float) Math.toRadians(angleDeg);
			final float angleCos = (float) Math.cos(angleRad);
			final float angleSin = (float) Math.sin(angleRad);
			final float pointFootL_X = cX + angleCos * footRadius;
			final float pointFootL_Y = cY + angleSin * footRadius;
			final float pointTip_X = cX + angleCos * gearRadius;
			final float pointTip_Y = cY + angleSin * gearRadius;
			// The notch centre is rotated into this tooth's direction, with notch.y applied along
			// (sin, -cos). A non-positive radius falls back to the base corner at half-width
			// innerHalfTriangle.
			if (notch.radius > 0)
			{
				path.arc(
						cX + notch.x * angleCos + notch.y * angleSin,
						cY + notch.x * angleSin - notch.y * angleCos,
						notch.radius, angleDeg + notch.startDegL, -notch.sweepDeg);
			} else
				path.line(pointFootL_X + angleSin * innerHalfTriangle, pointFootL_Y - angleCos * innerHalfTriangle);

			// A positive radius rounds both tip corners, each arc sweeping outerTriangleAngle. A
			// bevel scale of 0 gives radius 0 and two sharp points at plus and minus
			// halfToothDiameter across the radial.
			if (toothBevelRefDiameter > 0)
			{
				final float pointBevelCenter_X = cX + angleCos * inRadius;
				final float pointBevelCenter_Y = cY + angleSin * inRadius;
				final float offsetX = angleCos * bevelCArm;
				final float offsetY = angleSin * bevelCArm;
				path.arc(pointBevelCenter_X + offsetY, pointBevelCenter_Y - offsetX, toothBevelRefDiameter, angleDeg - outerTriangleAngle, outerTriangleAngle);
				path.arc(pointBevelCenter_X - offsetY, pointBevelCenter_Y + offsetX, toothBevelRefDiameter, angleDeg, outerTriangleAngle);
			} else
			{
				float offsetX = angleSin * halfToothDiameter;
				float offsetY = angleCos * halfToothDiameter;
				path.line(pointTip_X + offsetX, pointTip_Y - offsetY);
				path.line(pointTip_X - offsetX, pointTip_Y + offsetY);
			}

			// The right foot mirrors the left across the radial, using (-sin, cos) and startDegR.
			if (notch.radius > 0)
			{
				path.arc(
						cX + notch.x * angleCos - notch.y * angleSin,
						cY + notch.x * angleSin + notch.y * angleCos,
						notch.radius, angleDeg + notch.startDegR, -notch.sweepDeg);
			} else
				path.line(pointFootL_X - angleSin * innerHalfTriangle, pointFootL_Y + angleCos * innerHalfTriangle);
		}
		path.draw();

		// A zero hole scale leaves the gear solid.
		if (holeRadius > 0)
		{
			painter.background();
			painter.shape().circle(cX, cY, params.scale(holeRadius));
		}
	}


	/**
	 * Gives the other leg of a right triangle from hypotenuse c and leg b. Callers pass c =
	 * b/cos(angle), which keeps c at least b while the angle stays below 90 degrees.
	 */
	private static float calculateRightOppositeSide(float c, float b)
	{
		return (float) Math.sqrt(c * c - b * b);
	}


	/**
	 * Concave arc between teeth in a tooth-local frame: x runs along the tooth's radial and y
	 * across it, and the start angles are relative to the tooth angle.
	 */
	private static class Notch
	{
		public float radius;
		public float startDegL;
		public float startDegR;
		public float sweepDeg;
		public float x, y;


		public void setup(float footRadius, float innerHalfTriangle, float scale, float stepDeg, float afterCutterAngliDeg)
		{
			final float afterCutterAngliRad = (float) Math.toRadians(afterCutterAngliDeg);
			final float afterAngliDegFlip = 90f - afterCutterAngliDeg;
			final float afterAngliDeg = (float) Math.toRadians(afterAngliDegFlip);
			final float diameterToClosestPoint = innerHalfTriangle / (float) Math.cos(afterCutterAngliRad);
			final float toothBevelRefDiameter = calculateRightOppositeSide(diameterToClosestPoint, innerHalfTriangle);
			final float inAngC = 90f - 0.5f * stepDeg - afterCutterAngliDeg;
			final float inAngF = 180f - afterAngliDegFlip;
			final float inAngA = (float) Math.toRadians(inAngC);
			final float inAngAlpha = (float) Math.toRadians(stepDeg * 0.5);

			final float inRadius = footRadius - toothBevelRefDiameter;
			// Law of sines with the half step alpha and C = 90 - step/2 - tilt. With 8 teeth and
			// tilt 0, sin 22.5 / sin 67.5 is about 0.414, so nC is about 0.414*footRadius -
			// innerHalfTriangle, then scaled by the notch fraction.
			final float asCPlusB = (float) (Math.sin(inAngAlpha) / Math.sin(inAngA)) * inRadius;
			final float nC = asCPlusB - diameterToClosestPoint;

			// With tilt 0, inAngF is 90, so the right arc starts at -90 and the left at C+90
			// degrees from the tooth.
			this.sweepDeg = inAngC;
			this.startDegL = inAngC + inAngF;
			this.startDegR = -inAngF;
			this.radius = nC * scale;

			final float nCC = diameterToClosestPoint + radius;
			this.x = inRadius + nCC * (float) Math.cos(afterAngliDeg);
			this.y = nCC * (float) Math.sin(afterAngliDeg);
		}
	}
}
