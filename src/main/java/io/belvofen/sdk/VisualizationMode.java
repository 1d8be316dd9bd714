/*
 * Values held in LeserConfig's visualizationMode setting.
 */
package io.belvofen.sdk;

public enum VisualizationMode {
    Rectangle,
    Line,
    Cross,
    Bracket,
    EnclosingBrackets,
    Circle,
    Pixoculus,
    None,
}
