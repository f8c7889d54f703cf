/*
 * Maps the mouse position into internal rendering coordinates and exposes controller components as
 * named key binds. The constructor collects the GLFW joysticks present at that time. Creating a
 * bind also marks its controller active, so tick polls it. tick first polls the active controllers
 * and then shifts each bind's current value into its previous one. isPressed compares those two
 * values, so tick should run once per frame before any queries.
 */
package com.fendano.core.input;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;

public class Input {
	public static final Controller OS_MOUSE = new OSMouse();
	public static final Controller OS_KEYBOARD = new OSKeyboard();
	
	private Rectangle drawBounds;
	private Dimension render;
	private ArrayList<Controller> controllers = new ArrayList<Controller>();
	private ArrayList<Controller> activeControllers = new ArrayList<Controller>();
	private ArrayList<KeyBind> keybinds = new ArrayList<KeyBind>();
	
	public Input(Rectangle drawBounds, Dimension render) {
		this.drawBounds = drawBounds;
		this.render = render;
		for(int id = GLFW.GLFW_JOYSTICK_1; id <= GLFW.GLFW_JOYSTICK_LAST; id++){
			if(GLFW.glfwJoystickPresent(id)){
				controllers.add(new glfwJoystickController(GLFW.glfwGetJoystickName(id), GLFW.glfwGetJoystickButtons(id), GLFW.glfwGetJoystickAxes(id), id, controllers));
			}
		}
	}
	
	public void setDrawBounds(Rectangle rect){
		this.drawBounds = rect;
	}

	public void setInternalRenderingResolution(Dimension d){
		this.render = d;
	}
	
	public int getX(){
		// The offset inside the draw area is divided by the window-to-render scale. With a draw
		// area at x=100 and width 1600 over a render width of 800, the scale is 2, so mouse x 500
		// maps to (500-100)/2 = 200.
		return (int)(((Mouse.getX()  - drawBounds.getX()) / (drawBounds.getWidth() / render.getWidth())));
	}
	
	public int getY(){
		// The LWJGL mouse Y counts up from the bottom of the display, so it is flipped first. With
		// a display height of 900, mouse y 300, a draw area at y=0 and height 900, and a render
		// height of 450, the result is (900-300)/2 = 300.
		return (int)((Display.getHeight() - Mouse.getY() - drawBounds.getY()) / (drawBounds.getHeight() / render.getHeight()));
	}
	
	public void tick(){
		for(int i = 0; i < activeControllers.size(); i++){
			activeControllers.get(i).poll();
		}
		for(int i = 0; i < keybinds.size(); i++){
			keybinds.get(i).tick();
		}
	}
	
	public boolean createBind(String name, String id, Controller cont, String keyName){
		// A bind id can only be used once; a second createBind with the same id leaves the
		// existing bind unchanged.
		if(getKeybind(id) != null){
			return false;
		}
		Component[] comps = cont.getComponents();
		for(int i = 0; i < comps.length; i++){
			// Names match case-insensitively and the first matching component wins. If nothing
			// matches, the available components are printed along with a stack trace.
			if(comps[i].getName().equalsIgnoreCase(keyName)){
				addBind(new KeyBind(name, id, cont, comps[i]));
				return true;
			}
		}
		printComponenets(cont);
		new Exception(keyName + " Not Found").printStackTrace();
		return false;
	}
	
	public void addBind(KeyBind bind){
		keybinds.add(bind);
		// A controller shared by several binds is listed once, so it is polled once per tick.
		if(!activeControllers.contains(bind.getController())){
			activeControllers.add(bind.getController());
		}
	}
	
	public boolean createBind(String name, String id, Controller cont, int keyId){
		if(getKeybind(id) != null){
			return false;
		}
		Component[] comps = cont.getComponents();
		addBind(new KeyBind(name, id, cont, comps[keyId]));
		return true;
	}
	
	public void printComponenets(Controller cont){
		if(cont == null){
			System.out.println("No components (controller==null)");
			return;
		}
		Component[] comps = cont.getComponents();
		for(int i = 0; i < comps.length; i++){
			System.out.println(comps[i].getName() + " - " + comps[i].getPollData());
		}
	}

	public Controller[] getControllers() {
		return controllers.toArray(new Controller[0]);
	}
	public Controller getControllerOfType(Controller.Type type){
		for(int i = 0; i < controllers.size(); i++){
			if(controllers.get(i).getType() == type){
				return controllers.get(i);
			}
		}
		return null;
	}
	public KeyBind getKeybind(String id){
		for(int i = 0; i < keybinds.size(); i++){
			// Binds are looked up by the id passed as the second KeyBind argument, not by the
			// display name.
			if(keybinds.get(i).getName().equals(id)){
				return keybinds.get(i);
			}
		}
		return null;
	}
	
	public float getAxis(String id){
		KeyBind key = this.getKeybind(id);
		if(key == null){
			System.err.println(id + " not found.");
			return 0;
		}
		return key.getPollValue();
	}
	public boolean isDown(String id){
		// Only strictly positive values count as down, so a negative axis reading is not down.
		if(getAxis(id) > 0){
			return true;
		}
		return false;
	}
	public boolean isPressed(String id){
		KeyBind key = this.getKeybind(id);
		if(key == null){
			System.err.println("Undefined key: '" + id + "'");
			return false;
		}
		// A held key reports true only on its first tick, because on later ticks lastPoll is
		// already positive.
		if(key.getLastPollValue() == 0 && key.getPollValue() > 0){
			return true;
		}
		return false;
	}
	
	public List<KeyBind> getKeybinds(){
		// The live list is returned, so callers' changes affect what tick updates.
		return this.keybinds;
	}
	
	
	public class KeyBind{
		private String displayName, name;
		private Controller controller;
		private Component componenet;
		
		private float poll, lastPoll;
		public KeyBind(String displayName, String name, Controller controller, Component componenet) {
			this.displayName = displayName;
			this.name = name;
			this.controller = controller;
			this.componenet = componenet;
		}
		public void tick(){
			// Saving the old value before reading the new one is what lets isPressed detect the
			// rising edge.
			this.lastPoll = poll;
			this.poll = this.componenet.getPollData();
		}
		public float getLastPollValue(){
			return lastPoll;
		}
		public float getPollValue(){
			return this.poll;
		}
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Controller getController() {
			return controller;
		}
		public void setController(Controller controller) {
			this.controller = controller;
		}
		public Component getComponenet() {
			return componenet;
		}
		public void setComponenet(Component componenet) {
			this.componenet = componenet;
		}
		
		
	}
	
}
