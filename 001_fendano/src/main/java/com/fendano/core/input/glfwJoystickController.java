package com.fendano.core.input;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.lwjgl.glfw.GLFW;

public class glfwJoystickController implements Controller {
    
    public class FloatComponent implements Component {
        
        private String name;
        private float data = 0.0f;

        /**
         * Create new float component.
         * @param name component name
         */
        public FloatComponent(String name) {
            this.name = name;
        }

        @Override
        public boolean isRelative() {
            return false;
        }

        @Override
        public boolean isAnalog() {
            return true;
        }

        @Override
        public float getDeadZone() {
            return 0.2f;
        }
        
        @Override
        public float getPollData() {
            // Values outside -1 to 1 read as 0 rather than being clamped.
            if(this.data < -1  ||  this.data > 1)
                return 0;
            return this.data;
        }

        /**
         * Get component's name.
         * @return component name
         */
        @Override
        public String getName() {
            return name;
        }
        
    }

    private String name; //the name of this controller
    private ByteBuffer buttons;
    private FloatBuffer axes;
    private FloatComponent[] components; //components (axes and buttons)
    
    private int id; //glfw joystick ID
    private ArrayList<Controller> controllers; //manage disconnected controllers
    
    /**
     * Create new joystick controller object.
     * @param name controller name
     * @param buttons button states
     * @param axes axis values
     * @param id glfw ID used to update this controller
     * @param controllers controller list to remove this controller from on disconnection
     */
    public glfwJoystickController(String name, ByteBuffer buttons, FloatBuffer axes, int id, ArrayList<Controller> controllers) {
        this.name = name;
        this.buttons = buttons;
        this.axes = axes;
        this.controllers = controllers;
        
        // Components are laid out with all axes first, then all buttons; the count is fixed at
        // construction from the buffer capacities.
        this.components = new FloatComponent[this.buttons.capacity() + this.axes.capacity()];
        for(int i = 0; i < this.components.length; i++)
            this.components[i] = new FloatComponent(i > this.axes.capacity()-1 ? "btn_" + (i - this.axes.capacity()) : "axis_" + i);
        this.id = id;
    }

    /**
     * Get controller type.
     * @return joystick type
     */
    @Override
    public Type getType() {
        return Type.JOYSTICK;
    }

    /**
     * Get controller components.
     * @return component array
     */
    @Override
    public Component[] getComponents() {
        return this.components;
    }
    
    /**
     * Poll data from glfw.
     * @return true on success
     */
    @Override
    public boolean poll() {
        try { //in case disconnected
            // The buffers are fetched again on each poll, and their position is reset so relative
            // get() starts at the first entry.
            this.buttons = GLFW.glfwGetJoystickButtons(this.id);
            this.axes = GLFW.glfwGetJoystickAxes(this.id);
            this.buttons.position(0);
            this.axes.position(0);
        } catch (Exception e) {
            if(this.id < this.controllers.size())
                this.controllers.remove(this.id);
            return false;
        }
        
        for(int i = 0; i < this.components.length; i++) {
            this.components[i].data = 0.0f;
            // Reads axes then buttons in one pass, matching the constructor's order; a button
            // reads 1 only when its state byte is exactly 1.
            if(i > this.axes.capacity()-1)
                this.components[i].data = this.buttons.get() == 1 ? 1 : 0;
            else
                this.components[i].data = this.axes.get();
            if(this.components[i].data < -1  ||  this.components[i].data > 1)
                this.components[i].data = 0;
        }
        return true;
    }

    /**
     * Get controller's name
     * @return name
     */
    @Override
    public String getName() {
        return this.name;
    }
}
