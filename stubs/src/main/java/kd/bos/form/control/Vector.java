// Stand-in of the platform: a vector image control.
package kd.bos.form.control;

public class Vector extends Control {
}
